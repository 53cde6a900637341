package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

/**
 * This class represents the WiFi state of the device.
 */
@XmlSerializable
@XmlRoot("wifistate")
public class WifiStateData implements ICompositeData {

    @Override
    public short getId() {
        return ACTIVE_WIFI_STATE_ID;
    }

    /**
     * Holds the wifi state of the device.
     */
    @SerializedName("state")
    @XmlElement(value = "state")
    public int state;

    /**
     * Indicates the connection state of the device.
     */
    @SerializedName("connection")
    @XmlElement(value = "connection")
    public String connection = "";

    @Override
    public byte[] convertToBinary() {
        // Returns an empty array, so neither state nor connection appears in the binary form.
        return new byte[0];
    }

    /**
     * Binary input is ignored, so state stays 0 and connection stays an empty string rather than
     * null.
     */
    @Override
    public void parseAsBinary(final byte[] bytes, final int offset) {

    }
}
