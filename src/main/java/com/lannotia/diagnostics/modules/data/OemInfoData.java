/*
 * Describes the device maker's build as eight strings: manufacturer, brand, model, product,
 * device, board, hardware and serial. Each string is keyed by the same name for XML and Gson, and
 * the record is identified by OEM_INFO_ID.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

@XmlRoot("oem")
@XmlSerializable
public class OemInfoData implements ICompositeData {

    /**
     * Each field starts as an empty string rather than null. Under default Gson settings a fresh
     * object therefore still produces all eight keys, each with the value "".
     */
    @XmlElement("manufacturer")
    @SerializedName("manufacturer")
    public String manufacturer = "";

    @XmlElement("brand")
    @SerializedName("brand")
    public String brand = "";

    @XmlElement("model")
    @SerializedName("model")
    public String model = "";

    @XmlElement("product")
    @SerializedName("product")
    public String product = "";

    @XmlElement("device")
    @SerializedName("device")
    public String device = "";

    @XmlElement("board")
    @SerializedName("board")
    public String board = "";

    @XmlElement("hardware")
    @SerializedName("hardware")
    public String hardware = "";

    @XmlElement("serial")
    @SerializedName("serial")
    public String serial = "";

    public short getId() {
        return OEM_INFO_ID;
    }

    public byte[] convertToBinary() {
        return new byte[0];
    }

    public void parseAsBinary(byte[] binary, int version) {
    }
}
