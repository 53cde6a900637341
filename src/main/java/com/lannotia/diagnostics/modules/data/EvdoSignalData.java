/*
 * Holds one EVDO signal reading as five integers, serialized as evdo_signal with matching JSON
 * keys.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

@XmlRoot("evdo_signal")
@XmlSerializable
public class EvdoSignalData implements ICompositeData {
    /**
     * Every value defaults to 0, so a field that is never set looks the same as a measured zero.
     */
    @SerializedName("asu")
    @XmlElement("asu")
    public int asu;
    @SerializedName("dbm")
    @XmlElement("dbm")
    public int dbm;
    @SerializedName("ecio")
    @XmlElement("ecio")
    public int ecio;
    @SerializedName("level")
    @XmlElement("level")
    public int level;
    /**
     * The one field this record has beyond the ones in CdmaSignalData.
     */
    @SerializedName("snr")
    @XmlElement("snr")
    public int snr;

    public short getId() {
        // Constant inherited through ICompositeData.
        return EVDO_SIGNAL_ID;
    }

    public byte[] convertToBinary() {
        return new byte[0];
    }

    public void parseAsBinary(byte[] binary, int offset) {
    }
}
