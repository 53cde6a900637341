/*
 * Carries derived battery figures: whether charge data is valid, a discharge rate, remaining life
 * and the current power source. The record serializes as battery_stats with matching JSON keys.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

@XmlRoot("battery_stats")
@XmlSerializable
public class BatteryStatsData implements ICompositeData {
    /**
     * Defaults to false, so an unfilled record reads as invalid.
     */
    @SerializedName("charge_validity")
    @XmlElement("charge_validity")
    public boolean chargeValidity;
    @SerializedName("discharge_rate")
    @XmlElement("discharge_rate")
    public double dischargeRate;
    /**
     * A long, so large remaining-life values fit without overflow.
     */
    @SerializedName("life_remaining")
    @XmlElement("life_remaining")
    public long lifeRemaining;
    @SerializedName("power_source")
    @XmlElement("power_source")
    public String powerSource;

    public short getId() {
        // Constant inherited through ICompositeData.
        return BATTERY_STATS_ID;
    }

    public byte[] convertToBinary() {
        return new byte[0];
    }

    public void parseAsBinary(byte[] binary, int offset) {
    }
}
