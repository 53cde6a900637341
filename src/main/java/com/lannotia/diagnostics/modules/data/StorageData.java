/*
 * Describes one storage volume by name, removable flag, and free and total sizes. The fields are
 * keyed for XML and Gson, and the record is identified by STORAGE_INFO_ID.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

@XmlRoot("storage")
@XmlSerializable
public class StorageData implements ICompositeData {

    @XmlElement("name")
    @SerializedName("name")
    public String name;

    /**
     * The field isRemovable travels under the key removable.
     */
    @XmlElement("removable")
    @SerializedName("removable")
    public boolean isRemovable;

    @XmlElement("free")
    @SerializedName("free")
    public long free;

    @XmlElement("total")
    @SerializedName("total")
    public long total;

    public short getId() {
        return STORAGE_INFO_ID;
    }

    public byte[] convertToBinary() {
        return new byte[0];
    }

    public void parseAsBinary(byte[] binary, int version) {
    }

    /**
     * Creates a new Gson on each call. A fresh object prints as
     * {"removable":false,"free":0,"total":0}, with name absent because default Gson skips null
     * fields.
     */
    public String toString() {
        return new Gson().toJson(this);
    }
}
