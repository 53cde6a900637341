/*
 * Holds three clock readings as longs, serialized as clock.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

@XmlRoot("clock")
@XmlSerializable
public class ClockInfoData implements ICompositeData {
    /**
     * Each value is stored as the caller gives it; nothing here converts between the three
     * readings or checks their units.
     */
    @SerializedName("epoch_time")
    @XmlElement("epoch_time")
    public long epochTime;
    @SerializedName("real_time")
    @XmlElement("real_time")
    public long realTime;
    @SerializedName("up_time")
    @XmlElement("up_time")
    public long upTime;

    public short getId() {
        // Constant inherited through ICompositeData.
        return CLOCK_INFO_ID;
    }

    public byte[] convertToBinary() {
        return new byte[0];
    }

    public void parseAsBinary(byte[] binary, int offset) {
    }
}
