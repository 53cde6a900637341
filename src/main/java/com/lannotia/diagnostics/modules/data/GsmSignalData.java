/*
 * Carries one GSM signal reading as five public int fields. Each field is tagged so that its XML
 * element and its Gson key have the same name, for example bit_error_rate for bitErrorRate. getId
 * returns the GSM_SIGNAL_ID constant.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

@XmlRoot("gsm_signal")
@XmlSerializable
public class GsmSignalData implements ICompositeData {

    /**
     * Every field reads 0 until a caller assigns it, so an unset reading and a real zero look the
     * same in the output.
     */
    @XmlElement("dbm")
    @SerializedName("dbm")
    public int dbm;

    @XmlElement("asu")
    @SerializedName("asu")
    public int asu;

    @XmlElement("level")
    @SerializedName("level")
    public int level;

    @XmlElement("strength")
    @SerializedName("strength")
    public int strength;

    @XmlElement("bit_error_rate")
    @SerializedName("bit_error_rate")
    public int bitErrorRate;

    public short getId() {
        return GSM_SIGNAL_ID;
    }

    public byte[] convertToBinary() {
        return new byte[0];
    }

    public void parseAsBinary(byte[] binary, int version) {
    }
}
