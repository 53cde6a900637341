/*
 * Carries the request options for an app frequency query under the XML root "app_freq_args": a
 * count, an interval, and three flags. The options are plain annotated fields with XML and Gson
 * names that match the field names exactly, including the camel-case "getAllAppsWithUnUsedFlag".
 * The binary methods carry no data.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

@XmlRoot("app_freq_args")
@XmlSerializable
public class AppFrequencyArgsData implements ICompositeData {

    /**
     * Both ints default to 0 and all three flags to false when a field is not set.
     */
    @XmlElement("count") @SerializedName("count")
    public int count;
    @XmlElement("getAllAppsWithUnUsedFlag") @SerializedName("getAllAppsWithUnUsedFlag")
    public boolean getAllAppsWithUnUsedFlag;
    @XmlElement("getsize") @SerializedName("getsize")
    public boolean getsize;
    @XmlElement("interval") @SerializedName("interval")
    public int interval;
    @XmlElement("running") @SerializedName("running")
    public boolean running;


    /**
     * 0xA00B exceeds Short.MAX_VALUE, so as a short it reads -24565.
     */
    public static final short ID = APP_FREQ_ARGS_ID;

    @Override
    public short getId() {
        return ID;
    }

    @Override
    public byte[] convertToBinary() {
        return new byte[0];
    }

    @Override
    public void parseAsBinary(byte[] value, int index) {

    }
}
