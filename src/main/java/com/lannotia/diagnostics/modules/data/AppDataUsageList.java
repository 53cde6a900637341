/*
 * Lists per-app network traffic, each entry holding a display name, package name, app_kind code
 * and a nested TrafficInfoData under "traffic". The outer class is annotated only on its field.
 * The list is created empty and each entry creates its traffic record in its constructor, so
 * neither container is null on a new object. The binary methods carry no data.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AppDataUsageList implements ICompositeData {

    @XmlElement("apps") @SerializedName("apps")
    public List<AppDataUsage> apps;

    /**
     * 0xA003 exceeds Short.MAX_VALUE, so as a short it reads -24573.
     */
    public static final short ID = APP_DATA_USAGE_LIST_ID;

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

    public AppDataUsageList()
    {
        // An empty list from the start, so callers only append.
        apps = new ArrayList<AppDataUsage>();
    }

    @XmlSerializable
    public static class AppDataUsage
    {
        @XmlElement("display_name") @SerializedName("display_name")
        public String name;
        @XmlElement("package_name") @SerializedName("package_name")
        public String packageName;
        @XmlElement("traffic") @SerializedName("traffic")
        public TrafficInfoData traffic;
        @XmlElement("app_kind") @SerializedName("app_kind")
        public int app_kind=0;

        public AppDataUsage()
        {
            // Gives each new entry its own traffic record, so its fields can be filled in without
            // first assigning one.
            traffic = new TrafficInfoData();
        }
    }
}
