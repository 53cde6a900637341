/*
 * Lists installed apps, each entry giving a display name, app_kind code, package name and install
 * time as a long. The outer class is annotated only on its field, named "apps". The constructor
 * starts the list empty, and the binary methods of ICompositeData carry no data.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AppInstalledList implements ICompositeData {

    @XmlElement("apps") @SerializedName("apps")
    public List<AppInstalled> apps;

    /**
     * The id is 0xA005, which as a short reads -24571.
     */
    public static final short ID = APP_INSTALLED_LIST_ID;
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
    public AppInstalledList()
    {
        // apps is non-null from construction, so entries can be appended without a check.
        apps = new ArrayList<AppInstalled>();
    }

    @XmlSerializable
    public static class AppInstalled
    {
        /**
         * name and packageName stay null until set, app_kind starts at 0 and installedTime at 0.
         */
        @XmlElement("display_name") @SerializedName("display_name")
        public String name;
        @XmlElement("app_kind") @SerializedName("app_kind")
        public int app_kind=0;
        @XmlElement("package_name") @SerializedName("package_name")
        public String packageName;
        @XmlElement("installed_time") @SerializedName("installed_time")
        public long installedTime;
    }
}
