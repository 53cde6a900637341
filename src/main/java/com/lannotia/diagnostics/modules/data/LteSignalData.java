/*
 * Carries one LTE signal reading as eight int fields: dbm, asu, level and strength, as in the GSM
 * record, plus cqi, rsrp, rsrq and rssnr. Each field is keyed by its own lowercase name for XML
 * and Gson.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

@XmlRoot("lte_signal")
@XmlSerializable
public class LteSignalData implements ICompositeData {

    /**
     * Every field reads 0 until assigned, so a missing measurement cannot be told apart from a
     * zero value in the output.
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

    @XmlElement("cqi")
    @SerializedName("cqi")
    public int cqi;

    @XmlElement("rsrp")
    @SerializedName("rsrp")
    public int rsrp;

    @XmlElement("rsrq")
    @SerializedName("rsrq")
    public int rsrq;

    @XmlElement("rssnr")
    @SerializedName("rssnr")
    public int rssnr;

    public short getId() {
        return LTE_SIGNAL_ID;
    }

    public byte[] convertToBinary() {
        return new byte[0];
    }

    public void parseAsBinary(byte[] binary, int version) {
    }
}
