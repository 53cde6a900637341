/*
 * Holds the details of one installed app as annotated public fields, where the serialized names do
 * not always match the field names: label is written as "name" and packageName as "package". The
 * ICompositeData binary methods carry no data, so the record is exchanged through its XML and JSON
 * forms.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

/**
 * Details of one installed app, under the root "app_info".
 */
@XmlRoot("app_info")
@XmlSerializable
public class AppInfoData implements ICompositeData {

    public static final short ID = APP_INFO_ID;


    /**
     * Every field has no initializer, so Strings start null and numbers at 0.
     */
    @XmlElement("enabled") @SerializedName("enabled")
    public boolean isEnabled;


    @XmlElement("flags") @SerializedName("flags")
    public int flags;

    @XmlElement("icon") @SerializedName("icon")
    public String icon;

    /**
     * Both times are longs, which holds millisecond-scale timestamps without overflow.
     */
    @XmlElement("installed_time") @SerializedName("installed_time")
    public long installedTime;

    @XmlElement("name") @SerializedName("name")
    public String label;

    @XmlElement("package") @SerializedName("package")
    public String packageName;

    @XmlElement("uid") @SerializedName("uid")
    public int uid;

    @XmlElement("updated_time") @SerializedName("updated_time")
    public long updatedTime;

    /**
     * Kept as an int, so values above Integer.MAX_VALUE cannot be represented.
     */
    @XmlElement("version_code") @SerializedName("version_code")
    public int versionCode;

    @XmlElement("version_name") @SerializedName("version_name")
    public String versionName;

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

}
