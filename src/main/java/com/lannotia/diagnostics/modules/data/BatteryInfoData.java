/*
 * Holds one battery snapshot: charger, health, plug and status as strings, plus level, percentage,
 * voltage and temperature as numbers. Fields are filled directly by callers. The class serializes
 * as battery for XML, and toString renders the same fields as JSON through Gson.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

@XmlRoot("battery")
@XmlSerializable
public class BatteryInfoData implements ICompositeData {
    @SerializedName("charger")
    @XmlElement("charger")
    public String charger;
    @SerializedName("health")
    @XmlElement("health")
    public String health;
    /**
     * Level and percentage are kept separately; nothing here derives one from the other.
     */
    @SerializedName("level")
    @XmlElement("level")
    public int level;
    @SerializedName("percentage")
    @XmlElement("percentage")
    public int percentage;
    @SerializedName("plugged")
    @XmlElement("plugged")
    public String plugged;
    @SerializedName("status")
    @XmlElement("status")
    public String status;
    @SerializedName("technology")
    @XmlElement("technology")
    public String technology;
    /**
     * A double, so fractional readings are kept as given.
     */
    @SerializedName("temperature")
    @XmlElement("temperature")
    public double temperature;
    @SerializedName("voltage")
    @XmlElement("voltage")
    public int voltage;

    public short getId() {
        // Constant inherited through ICompositeData.
        return BATTERY_INFO_ID;
    }

    public byte[] convertToBinary() {
        return new byte[0];
    }

    public void parseAsBinary(byte[] binary, int offset) {
    }

    /**
     * Builds a new Gson instance on each call and serializes this object using the SerializedName
     * keys. By Gson's default, string fields left null are left out of the output.
     */
    public String toString() {
        return new Gson().toJson(this);
    }
}
