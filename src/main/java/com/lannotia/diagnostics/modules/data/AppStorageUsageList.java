/*
 * Carries a list of per-app storage entries. Each entry nests a full AppStorageStatData under the
 * storage key, so the serialized output has the list, then each app, then its storage record.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@XmlRoot("app_storage_usage_list")
@XmlSerializable
public class AppStorageUsageList implements ICompositeData {
    @SerializedName("apps")
    @XmlElement("apps")
    public List<AppStorageUsage> apps = new ArrayList<>();

    public short getId() {
        // Constant inherited through ICompositeData.
        return APP_STORAGE_USAGE_LIST;
    }

    public byte[] convertToBinary() {
        return new byte[0];
    }

    public void parseAsBinary(byte[] binary, int offset) {
    }

    @XmlSerializable
    public static class AppStorageUsage {
        @SerializedName("app_kind")
        @XmlElement("app_kind")
        public int app_kind = 0;
        @SerializedName("display_name")
        @XmlElement("display_name")
        public String name;
        @SerializedName("package_name")
        @XmlElement("package_name")
        public String packageName;
        @SerializedName("storage")
        @XmlElement("storage")
        public AppStorageStatData storage = new AppStorageStatData();
    }
}
