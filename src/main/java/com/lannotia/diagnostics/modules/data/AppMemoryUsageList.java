/*
 * Holds a list of per-app memory entries for a diagnostics report. Each field carries the same key
 * for Gson JSON and for the project's XML mapping. Callers append entries to apps, and getId
 * reports which payload type this is.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AppMemoryUsageList implements ICompositeData {
    @SerializedName("apps")
    @XmlElement("apps")
    public List<AppMemoryUsage> apps = new ArrayList<>();

    public short getId() {
        // Constant inherited through ICompositeData.
        return APP_MEMORY_USAGE_LIST_ID;
    }

    public byte[] convertToBinary() {
        return new byte[0];
    }

    public void parseAsBinary(byte[] binary, int offset) {
    }

    @XmlSerializable
    public static class AppMemoryUsage {
        @SerializedName("app_kind")
        @XmlElement("app_kind")
        public int app_kind = 0;
        @SerializedName("display_name")
        @XmlElement("display_name")
        public String name;
        @SerializedName("package_name")
        @XmlElement("package_name")
        public String packageName;
        @SerializedName("memory_usage")
        @XmlElement("memory_usage")
        public long memoryUsage;
    }
}
