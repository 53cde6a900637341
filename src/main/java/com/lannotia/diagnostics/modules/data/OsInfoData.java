/*
 * Describes the operating system with four strings keyed os_name, os_version, kernel_version and
 * firmware_version, identified by OS_INFO_ID.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

@XmlRoot("os_info")
@XmlSerializable
public class OsInfoData implements ICompositeData {

    /**
     * Defaults to "Android" while the other three fields default to "". A fresh object therefore
     * already names the platform but carries empty version strings.
     */
    @XmlElement("os_name")
    @SerializedName("os_name")
    public String osName = "Android";

    @XmlElement("os_version")
    @SerializedName("os_version")
    public String osVersion = "";

    @XmlElement("kernel_version")
    @SerializedName("kernel_version")
    public String kernelVersion = "";

    @XmlElement("firmware_version")
    @SerializedName("firmware_version")
    public String firmwareVersion = "";

    public short getId() {
        return OS_INFO_ID;
    }

    public byte[] convertToBinary() {
        return new byte[0];
    }

    public void parseAsBinary(byte[] binary, int version) {
    }
}
