/*
 * Describes a shortcut's intent: action, category, class name, data URI, data type, flags, package
 * name, an int type and a map of extras. Each field is keyed with an intent_ prefix for XML and
 * Gson, and toString renders the whole object as JSON through a new Gson instance.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

@XmlRoot("shortcuts")
@XmlSerializable
public class ShortcutInfoData implements ICompositeData {

    @XmlElement("intent_action")
    @SerializedName("intent_action")
    public String action;

    @XmlElement("intent_category")
    @SerializedName("intent_category")
    public String category;

    @XmlElement("intent_className")
    @SerializedName("intent_className")
    public String className;

    @XmlElement("intent_dataUri")
    @SerializedName("intent_dataUri")
    public String dataUri;

    @XmlElement("intent_datatype")
    @SerializedName("intent_datatype")
    public String datatype;

    @XmlElement("intent_flags")
    @SerializedName("intent_flags")
    public int flags;

    @XmlElement("intent_packageName")
    @SerializedName("intent_packageName")
    public String packageName;

    @XmlElement("intent_type")
    @SerializedName("intent_type")
    public int intenttype;

    /**
     * Starts as an empty map. Its values are typed Object, so Gson writes each one by its runtime
     * type. Reading back yields Gson's own types, such as a Double for any JSON number.
     */
    @XmlElement("intent_extra")
    @SerializedName("intent_extra")
    public HashMap<String, Object> extra = new HashMap<>();

    public short getId() {
        // Returns the literal -24562, which lies within the short range, so the cast keeps it as
        // is.
        return (short) -24562;
    }

    public byte[] convertToBinary() {
        return new byte[0];
    }

    public void parseAsBinary(byte[] binary, int version) {
    }

    public String toString() {
        return new Gson().toJson(this);
    }
}
