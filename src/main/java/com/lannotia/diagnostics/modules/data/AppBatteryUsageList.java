/*
 * Lists per-app battery consumption, each entry carrying a display name, package name, app_kind
 * code and a double written as "battery_percentage". The outer class is annotated only on its
 * field, with "apps" as the list's name. The constructor starts the list empty, and the binary
 * methods of ICompositeData carry no data.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AppBatteryUsageList implements ICompositeData {

    @XmlElement("apps") @SerializedName("apps")
    public List<AppBatteryUsage> usageList;

    /**
     * The id is 0xA006, which as a short reads -24570.
     */
    public static final short ID = APP_BATTERY_USAGE_LIST;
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

    public AppBatteryUsageList()
    {
        // Makes usageList non-null from the start, so entries can be appended straight away.
        usageList = new ArrayList<AppBatteryUsage>();
    }

    @XmlSerializable
    public static class AppBatteryUsage
    {
        /**
         * Leaves packageName null and usage at 0.0, with displayName empty.
         */
        public AppBatteryUsage() {};
        /**
         * Sets the three given values; app_kind is not taken as a parameter and stays 0 unless
         * assigned afterwards. For example, ("Maps", "pkg.maps", 12.5) gives an entry with
         * battery_percentage 12.5 and app_kind 0.
         */
        public AppBatteryUsage(String dispName, String pkgName, double batteryUsage)
        {
            this.displayName = dispName;
            this.packageName = pkgName;
            this.usage = batteryUsage;
        }

        @XmlElement("display_name") @SerializedName("display_name")
        public String displayName="";
        @XmlElement("app_kind") @SerializedName("app_kind")
        public int app_kind=0;
        @XmlElement("package_name") @SerializedName("package_name")
        public String packageName;
        @XmlElement("battery_percentage") @SerializedName("battery_percentage")
        public double usage;
    }

}
