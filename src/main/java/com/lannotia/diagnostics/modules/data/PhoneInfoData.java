/*
 * Holds the handset's imei and mdn strings and a roaming flag, keyed imei, mdn and is_roaming for
 * XML and Gson, identified by PHONE_INFO_ID.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

@XmlRoot("phone_info")
@XmlSerializable
public class PhoneInfoData implements ICompositeData {

    /**
     * Both strings start as null, and default Gson drops null fields. Unset identifiers therefore
     * vanish from the JSON rather than appearing empty.
     */
    @XmlElement("imei")
    @SerializedName("imei")
    public String imei;

    @XmlElement("mdn")
    @SerializedName("mdn")
    public String mdn;

    @XmlElement("is_roaming")
    @SerializedName("is_roaming")
    public boolean isRoaming;

    public short getId() {
        return PHONE_INFO_ID;
    }

    public byte[] convertToBinary() {
        return new byte[0];
    }

    public void parseAsBinary(byte[] binary, int version) {
    }
}
