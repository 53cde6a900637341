/*
 * Describes the serving base station for a report: its ids, a position held as two ints, operator
 * details and country code. All fields are public and filled by a collector; this class does no
 * validation. The record serializes as bs_info in XML and uses matching JSON keys.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

@XmlRoot("bs_info")
@XmlSerializable
public class BaseStationInfoData implements ICompositeData {
    @SerializedName("bs_id")
    @XmlElement("bs_id")
    public int baseStationId;
    @SerializedName("country_iso_code")
    @XmlElement("country_iso_code")
    public String countryIsoCode;
    /**
     * Held as an int, not a decimal degree; the scale is whatever the caller stores.
     */
    @SerializedName("latitude")
    @XmlElement("latitude")
    public int latitude;
    /**
     * The key is spelled longtitude in both JSON and XML, so readers of the output must use that
     * spelling.
     */
    @SerializedName("longtitude")
    @XmlElement("longtitude")
    public int longtitude;
    /**
     * The network codes are strings, so any leading zeros survive serialization unchanged.
     */
    @SerializedName("mcc")
    @XmlElement("mcc")
    public String mcc;
    @SerializedName("mnc")
    @XmlElement("mnc")
    public String mnc;
    @SerializedName("network_id")
    @XmlElement("network_id")
    public int networkId;
    @SerializedName("operator")
    @XmlElement("operator")
    public String operator;
    @SerializedName("operator_name")
    @XmlElement("operator_name")
    public String operatorName;
    @SerializedName("system_id")
    @XmlElement("system_id")
    public int systemId;

    public short getId() {
        // Constant inherited through ICompositeData.
        return BASE_STATION_INFO_ID;
    }

    public byte[] convertToBinary() {
        return new byte[0];
    }

    public void parseAsBinary(byte[] binary, int offset) {
    }
}
