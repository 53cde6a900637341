/*
 * Holds a snapshot of the active Wi-Fi connection as public fields under the XML root "wifi". Each
 * field is bound by annotation to the same snake_case name for the XML writer and for Gson.
 * Through ICompositeData the class offers only its id, since convertToBinary always returns a
 * zero-length array and parseAsBinary reads nothing, so the data travels through the annotated
 * formats rather than as bytes.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

@XmlRoot("wifi")
@XmlSerializable
public class ActiveWifiInfoData implements ICompositeData {

    /**
     * Comes from a constant inherited from ICompositeData; getId returns it, and that is how this
     * record type is identified through the interface.
     */
    public static final short ID = ACTIVE_WIFI_INFO_ID;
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

    @XmlElement("bssid") @SerializedName("bssid")
    public String bssid="";
    @XmlElement("frequency") @SerializedName("frequency")
    public int frequency;
    @XmlElement("ip_address") @SerializedName("ip_address")
    public long ipAddress;
    @XmlElement("link_speed") @SerializedName("link_speed")
    public int linkSpeed;
    @XmlElement("network_id") @SerializedName("network_id")
    public int networkId;
    @XmlElement("rssi") @SerializedName("rssi")
    public int rssi;
    @XmlElement("ssid") @SerializedName("ssid")
    public String ssid="";
    @XmlElement("supplicant_state") @SerializedName("supplicant_state")
    public String supplicantState="";

    @XmlElement("mac_address") @SerializedName("mac_address")
    public String macAddress="";
    @XmlElement("connection_state") @SerializedName("connection_state")
    public String connectionState="";
    @XmlElement("is_open") @SerializedName("is_open")
    public boolean is_open=false;

    @XmlElement("is_captive_wait") @SerializedName("is_captive_wait")
    public boolean is_captive_wait=false;

}
