/*
 * Describes the serving cell by cell id, area code, scrambling code and operator strings. The
 * record serializes with XML root bs_info and matching JSON keys.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

@XmlRoot("bs_info")
@XmlSerializable
public class CellIdInfoData implements ICompositeData {
    /**
     * Integer ids default to 0 and strings to null when the collector leaves them unset.
     */
    @SerializedName("cell_id")
    @XmlElement("cell_id")
    public int cellId;
    @SerializedName("country_iso_code")
    @XmlElement("country_iso_code")
    public String countryIsoCode;
    @SerializedName("lac")
    @XmlElement("lac")
    public int lac;
    /**
     * The network codes are strings, so any leading zeros pass through unchanged.
     */
    @SerializedName("mcc")
    @XmlElement("mcc")
    public String mcc;
    @SerializedName("mnc")
    @XmlElement("mnc")
    public String mnc;
    @SerializedName("operator")
    @XmlElement("operator")
    public String operator;
    @SerializedName("operator_name")
    @XmlElement("operator_name")
    public String operatorName;
    /**
     * Written under the key psc.
     */
    @SerializedName("psc")
    @XmlElement("psc")
    public int psc;

    public short getId() {
        // Constant inherited through ICompositeData.
        return CELL_ID_INFO_ID;
    }

    public byte[] convertToBinary() {
        return new byte[0];
    }

    public void parseAsBinary(byte[] binary, int offset) {
    }
}
