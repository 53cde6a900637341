/*
 * Holds one CDMA signal reading as four integers, serialized as cdma_signal with matching JSON
 * keys.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

@XmlRoot("cdma_signal")
@XmlSerializable
public class CdmaSignalData implements ICompositeData {
    /**
     * All four values default to 0, so an unset reading cannot be told apart from a real zero.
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

    public short getId() {
        // Constant inherited through ICompositeData.
        return CDMA_SIGNAL_ID;
    }

    public byte[] convertToBinary() {
        return new byte[0];
    }

    public void parseAsBinary(byte[] binary, int offset) {
    }
}
