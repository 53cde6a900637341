/*
 * Lists per-app CPU usage under the root "apps", each entry giving a display name, app_kind code,
 * package name and a double written as "cpu_percentage". The constructor starts the list empty,
 * and the binary methods of ICompositeData carry no data.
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
public class AppCpuUsageList implements ICompositeData {

    @XmlElement("apps") @SerializedName("apps")
    public List<AppCpuUsage> apps;

    /**
     * The id is 0xA002, which as a short reads -24574.
     */
    public static final short ID = APP_CPU_USAGE_LIST_ID;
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

    public AppCpuUsageList()
    {
        // apps is non-null from construction, so entries can be appended straight away.
        apps = new ArrayList<AppCpuUsage>();
    }

    @XmlSerializable
    public static class AppCpuUsage
    {
        /**
         * name and packageName stay null until set; app_kind starts at 0 and cpuUsage at 0.0.
         */
        @XmlElement("display_name") @SerializedName("display_name")
        public String name;
        @XmlElement("app_kind") @SerializedName("app_kind")
        public int app_kind=0;
        @XmlElement("package_name") @SerializedName("package_name")
        public String packageName;
        @XmlElement("cpu_percentage") @SerializedName("cpu_percentage")
        public double cpuUsage;
    }
}
