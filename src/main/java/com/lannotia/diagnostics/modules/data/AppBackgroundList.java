/*
 * Collects the apps running in the background as a list of small records, serialized under the
 * root "apps" with the list itself also named "apps". Each entry holds a display name, package
 * name, a usage string and an app_kind code. The binary methods carry no data, and the list is
 * created empty in the constructor, so callers only append entries.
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
public class AppBackgroundList implements ICompositeData {

    /**
     * Never null on a newly built instance, because the constructor assigns an empty ArrayList.
     */
    @XmlElement("apps") @SerializedName("apps")
    public List<AppBackground> apps;


    /**
     * 0xA001 is above Short.MAX_VALUE, so the stored value is negative:
     * 40961 - 65536 = -24575.
     */
    public static final short ID = APP_BACKGROUND_LIST_ID;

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

    public AppBackgroundList()
    {
        apps = new ArrayList<AppBackground>();
    }

    @XmlSerializable
    public static class AppBackground
    {

        /**
         * name and packageName have no initializer and stay null until set, while usage starts
         * empty and app_kind at 0.
         */
        @XmlElement("display_name") @SerializedName("display_name")
        public String name;
        @XmlElement("package_name") @SerializedName("package_name")
        public String packageName;

        @XmlElement("usage") @SerializedName("usage")
        public String usage="";
        /**
         * Holds the integer code of an app category; 0 is the code of AppKind.UNKNOWN.
         */
        @XmlElement("app_kind") @SerializedName("app_kind")
        public int app_kind=0;


    }
}
