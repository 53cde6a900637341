/*
 * Records one package's storage figures as plain long byte counts, split into internal and
 * external cache, code, data, media and obb parts plus a total. Fields are public and filled
 * directly by callers. Each one is serialized under the same key for JSON and XML, with
 * app_storage as the XML root. The record is used on its own and also nested inside
 * AppStorageUsageList entries.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

@XmlRoot("app_storage")
@XmlSerializable
public class AppStorageStatData implements ICompositeData {
    @SerializedName("cache_size")
    @XmlElement("cache_size")
    public long cacheSize;
    @SerializedName("code_size")
    @XmlElement("code_size")
    public long codeSize;
    @SerializedName("data_size")
    @XmlElement("data_size")
    public long dataSize;
    @SerializedName("external_cache_size")
    @XmlElement("external_cache_size")
    public long externalCacheSize;
    @SerializedName("external_code_size")
    @XmlElement("external_code_size")
    public long externalCodeSize;
    @SerializedName("external_data_size")
    @XmlElement("external_data_size")
    public long externalDataSize;
    @SerializedName("external_media_size")
    @XmlElement("external_media_size")
    public long externalMediaSize;
    @SerializedName("external_obb_size")
    @XmlElement("external_obb_size")
    public long externalObbSize;
    @SerializedName("package_name")
    @XmlElement("package_name")
    public String packageName = "";
    @SerializedName("total_size")
    @XmlElement("total_size")
    public long totalSize;
    @SerializedName("user_handle")
    @XmlElement("user_handle")
    public int userHandle;

    @Override
    public short getId() {
        // Constant inherited through ICompositeData.
        return APP_STORAGE_STAT_ID;
    }

    @Override
    public byte[] convertToBinary() {
        return new byte[0];
    }

    @Override
    public void parseAsBinary(byte[] binary, int offset) {
    }
}
