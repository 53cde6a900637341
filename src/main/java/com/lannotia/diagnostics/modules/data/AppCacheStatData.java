/*
 * Records the cache size of one app package and the user handle it belongs to, under the XML root
 * "app_storage". It serves as a record of its own with its own id, and as the nested "cache"
 * element of each AppCacheUsageList entry. The binary methods carry no data.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

@XmlRoot("app_storage")
@XmlSerializable
public class AppCacheStatData implements ICompositeData {

    @XmlElement("package_name") @SerializedName("package_name")
    public String packageName="";
    @XmlElement("cache_size") @SerializedName("cache_size")
    public long cacheSize;
    @XmlElement("user_handle") @SerializedName("user_handle")
    public int userHandle;



    public static final short ID = APP_CACHE_STAT_ID;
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
