/*
 * Lists apps with usage-frequency details under the root "apps", plus a total "size" held as a
 * long. Each entry carries names, an app_kind code, a long written as "event_count", an app size
 * and an isLessFrequent flag. The constructor starts the list empty, and the binary methods carry
 * no data.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@XmlRoot("apps")
@XmlSerializable
public class AppFrequencyList implements ICompositeData {

    @XmlElement("apps") @SerializedName("apps")
    public List<AppFrequency> apps;

    /**
     * Starts at 0 and is set independently of the list, so it is not derived from the entries.
     */
    @XmlElement("size") @SerializedName("size")
    public long size=0;

    /**
     * The id is 0xA009, which as a short reads -24567.
     */
    public static final short ID = APP_FREQUENCY_LIST_ID;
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

    public AppFrequencyList()
    {
        apps = new ArrayList<AppFrequency>();
    }

    @XmlSerializable
    public static class AppFrequency
    {
        @XmlElement("display_name") @SerializedName("display_name")
        public String name;
        @XmlElement("package_name") @SerializedName("package_name")
        public String packageName;
        /**
         * Serialized as "event_count" in both XML and JSON, whatever the field name suggests.
         */
        @XmlElement("event_count") @SerializedName("event_count")
        public long lastInstalled=0;
        @XmlElement("app_kind") @SerializedName("app_kind")
        public int app_kind=0;

        /**
         * Both the XML and Gson names use the mixed-case key "app_Size", which differs from the
         * snake_case keys elsewhere.
         */
        @XmlElement("app_Size") @SerializedName("app_Size")
        public long appSize=0;

        @XmlElement("isLessFrequent") @SerializedName("isLessFrequent")
        public boolean isLessFrequent;


    }
}
