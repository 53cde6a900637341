/*
 * Describes one Bluetooth device by its address, name, device class and type, serialized as
 * bluetooth.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

@XmlRoot("bluetooth")
@XmlSerializable
public class BluetoothDeviceInfoData implements ICompositeData {
    /**
     * Address and name default to empty strings, so an unfilled record serializes these keys as ""
     * rather than null.
     */
    @SerializedName("address")
    @XmlElement("address")
    public String address = "";
    /**
     * The field deviceClass is written under the key cod, not its Java name.
     */
    @SerializedName("cod")
    @XmlElement("cod")
    public int deviceClass;
    @SerializedName("name")
    @XmlElement("name")
    public String name = "";
    @SerializedName("type")
    @XmlElement("type")
    public int type;

    public short getId() {
        // Constant inherited through ICompositeData.
        return BLUETOOTH_DEVICE_INFO_ID;
    }

    public byte[] convertToBinary() {
        return new byte[0];
    }

    public void parseAsBinary(byte[] binary, int offset) {
    }
}
