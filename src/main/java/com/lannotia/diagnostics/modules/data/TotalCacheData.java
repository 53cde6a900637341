package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

/**
 * This class handles the size of total cache in the device.
 */
@XmlSerializable
@XmlRoot("total_cache")
public class TotalCacheData implements ICompositeData {


    @Override
    public short getId() {
        // The id is 0x017c, the same value as JUNK_FILES_DATA.
        return STORAGE_CACHE_ID;
    }

    /**
     * Refers to the size of the cache.
     */
    @SerializedName("total_cache_size")
    @XmlElement(value = "total_cache_size")
    public long totalCacheSize;

    @Override
    public byte[] convertToBinary() {
        return new byte[0];
    }

    /**
     * Binary input is ignored, leaving totalCacheSize at 0.
     */
    @Override
    public void parseAsBinary(final byte[] bytes, final int offset) {

    }
}
