/*
 * Lists per-app cache usage under the root "app_cache_usage_list", with the entries named "apps".
 * Each entry pairs a display name, package name and app_kind code with a nested AppCacheStatData
 * that holds the actual cache figures. Both the list and each entry's nested record are created in
 * constructors, so a new object has no null containers.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@XmlRoot("app_cache_usage_list")
@XmlSerializable
public class AppCacheUsageList implements ICompositeData {

    @XmlElement("apps") @SerializedName("apps")
    public List<AppCacheUsage> apps;


    /**
     * The id is 0xA008, which as a short reads -24568.
     */
    public static final short ID = APP_CACHE_USAGE_LIST;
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

    public AppCacheUsageList()
    {
        // An empty list from the start, so entries can be appended without a null check.
        apps = new ArrayList<AppCacheUsage>();
    }

    @XmlSerializable
    public static class AppCacheUsage
    {
        @XmlElement("display_name") @SerializedName("display_name")
        public String name;

        @XmlElement("package_name") @SerializedName("package_name")
        public String packageName;
        /**
         * The figures sit in a separate record, so the package name is held both here and inside
         * cache, and the two can differ if only one is set.
         */
        @XmlElement("cache") @SerializedName("cache")
        public AppCacheStatData cache;
        @XmlElement("app_kind") @SerializedName("app_kind")
        public int app_kind=0;

        public AppCacheUsage()
        {
            // Ensures cache is non-null for a newly built entry, so its fields can be assigned
            // directly.
            cache = new AppCacheStatData();
        }
    }
}
