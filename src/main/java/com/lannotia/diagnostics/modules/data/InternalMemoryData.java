/*
 * Holds free and total memory figures as longs under the keys free and total for both XML and
 * Gson, identified by MEMORY_INFO_ID.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

@XmlRoot("memory")
@XmlSerializable
public class InternalMemoryData implements ICompositeData {

    @XmlElement("free")
    @SerializedName("free")
    public long free;

    @XmlElement("total")
    @SerializedName("total")
    public long total;

    public short getId() {
        return MEMORY_INFO_ID;
    }

    public byte[] convertToBinary() {
        return new byte[0];
    }

    public void parseAsBinary(byte[] binary, int version) {
    }

    /**
     * Builds a new Gson on each call and returns its JSON, so a fresh object prints as
     * {"free":0,"total":0}.
     */
    public String toString() {
        return new Gson().toJson(this);
    }
}
