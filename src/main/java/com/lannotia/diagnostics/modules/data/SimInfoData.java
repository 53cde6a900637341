/*
 * Holds SIM and operator details as nine strings: ICC id, IMSI, MCC, MNC, state, operator,
 * operator name, country ISO code and voice mail number. The fields are keyed for XML and Gson,
 * and the record is identified by SIM_INFO_ID.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

@XmlRoot("sim")
@XmlSerializable
public class SimInfoData implements ICompositeData {

    @XmlElement("icc_id")
    @SerializedName("icc_id")
    public String iccId;

    @XmlElement("imsi")
    @SerializedName("imsi")
    public String imsi;

    /**
     * mcc and mnc are kept as strings, so a leading zero in a code survives the XML and JSON round
     * trip.
     */
    @XmlElement("mcc")
    @SerializedName("mcc")
    public String mcc;

    @XmlElement("mnc")
    @SerializedName("mnc")
    public String mnc;

    @XmlElement("state")
    @SerializedName("state")
    public String state;

    @XmlElement("operator")
    @SerializedName("operator")
    public String operator;

    @XmlElement("operator_name")
    @SerializedName("operator_name")
    public String operatorName;

    @XmlElement("country_iso_code")
    @SerializedName("country_iso_code")
    public String countryIsoCode;

    /**
     * The field is voiceMailNumber but its key is voice_mail. Every field here starts as null and
     * is omitted by default Gson until set.
     */
    @XmlElement("voice_mail")
    @SerializedName("voice_mail")
    public String voiceMailNumber;

    public short getId() {
        return SIM_INFO_ID;
    }

    public byte[] convertToBinary() {
        return new byte[0];
    }

    public void parseAsBinary(byte[] binary, int version) {
    }
}
