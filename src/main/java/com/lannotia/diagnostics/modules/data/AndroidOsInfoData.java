/*
 * Carries a description of the device's Android build under the XML root "os_info", as annotated
 * public fields named identically for the XML writer and for Gson. The binary methods of
 * ICompositeData carry no data; the id constant is the only interface member with content.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

@XmlRoot("os_info")
@XmlSerializable
public class AndroidOsInfoData implements ICompositeData
{
    public static final short ID = ANDROID_OS_INFO_ID;
    @Override
    public short getId() {
        return ID;
    }

    @Override
    public byte[] convertToBinary() {
        return new byte[0];
    }

    @Override
    public void parseAsBinary(byte[] value, int index) {

    }

    /**
     * The SDK level is stored as text, not as a number, so it is written exactly as it was set.
     */
    @XmlElement("sdk_level") @SerializedName("sdk_level")
    public String sdkLevel="";

    @XmlElement("code_name") @SerializedName("code_name")
    public String codeName="";

    @XmlElement("build_type") @SerializedName("build_type")
    public String buildType="";

    @XmlElement("build_id") @SerializedName("build_id")
    public String buildId="";

    @XmlElement("build_tags") @SerializedName("build_tags")
    public String buildTags="";

    /**
     * Both flags default to false, so an instance that was never filled in reports neither debug
     * nor root.
     */
    @XmlElement("debug_enabled") @SerializedName("debug_enabled")
    public boolean isDebugEnabled=false;

    @XmlElement("rooted") @SerializedName("rooted")
    public boolean isRooted=false;

}
