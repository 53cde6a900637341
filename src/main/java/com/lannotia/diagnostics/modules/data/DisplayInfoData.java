/*
 * Describes one display: size, density, refresh rate, rotation, id, name, address and type,
 * serialized as display.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;

@XmlRoot("display")
@XmlSerializable
public class DisplayInfoData implements ICompositeData {
    /**
     * These fields carry only XML names. Any Gson output would use Java field names such as
     * refreshrate instead.
     */
    @XmlElement("address")
    public String address = "";
    @XmlElement("density")
    public double density;
    @XmlElement("height")
    public int height;
    @XmlElement("id")
    public int id;
    @XmlElement("name")
    public String name;
    @XmlElement("refresh_rate")
    public double refreshrate;
    @XmlElement("rotation")
    public int rotation;
    /**
     * Defaults to unknown, so a record with no detected type still serializes a value.
     */
    @XmlElement("type")
    public String type = "unknown";
    @XmlElement("width")
    public int width;

    public short getId() {
        // Constant inherited through ICompositeData.
        return DISPLAY_DEVICE_INFO_ID;
    }

    public byte[] convertToBinary() {
        return new byte[0];
    }

    public void parseAsBinary(byte[] binary, int offset) {
    }
}
