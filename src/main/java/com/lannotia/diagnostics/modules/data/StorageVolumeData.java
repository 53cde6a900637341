package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

/**
 * This class holds information regarding the device's storage volume.
 */
@XmlSerializable
@XmlRoot("storage")
public class StorageVolumeData implements ICompositeData {

    /**
     * Refers to the Apps section.
     */
    @SerializedName("apps")
    @XmlElement(value = "apps")
    public long apps;


    /**
     * Refers to the Documents section.
     */
    @SerializedName("documents")
    @XmlElement(value = "documents")
    public long documents;


    /**
     * Refers to the Downloads section.
     */
    @SerializedName("downloads")
    @XmlElement(value = "downloads")
    public long downloads;


    /**
     * Refers to the Media section.
     */
    @SerializedName("media")
    @XmlElement(value = "media")
    public long media;


    /**
     * Refers to the Misc section.
     */
    @SerializedName("misc")
    @XmlElement(value = "misc")
    public long misc;


    /**
     * Refers to the Music section.
     */
    @SerializedName("music")
    @XmlElement(value = "music")
    public long music;


    /**
     * Refers to the Other section.
     */
    @SerializedName("other")
    @XmlElement(value = "other")
    public long other;


    /**
     * Refers to the Photos section.
     */
    @SerializedName("photos")
    @XmlElement(value = "photos")
    public long photos;


    /**
     * Refers to all the photos and videos on the device.
     */
    @SerializedName("photosandvideos")
    @XmlElement(value = "photosandvideos")
    public long photosandvideos;


    /**
     * Refers to the Videos section on the device.
     */
    @SerializedName("videos")
    @XmlElement(value = "videos")
    public long videos;


    /**
     * Indicates the storage name.
     */
    @SerializedName("storage_name")
    @XmlElement(value = "storage_name")
    public String storageName;

    @Override
    public short getId() {
        // The id is 0x0179; the value differs from the ids of TotalCacheData, TrafficInfoData and
        // the other data classes here.
        return STORAGE_VOLUME_INFO_ID;
    }

    @Override
    public byte[] convertToBinary() {
        // Returns an empty array, so none of the size fields or the storage name appear in the
        // binary form.
        return new byte[0];
    }

    /**
     * Binary input is ignored, so every size stays 0 and storageName stays null. Nothing here
     * keeps photosandvideos equal to photos plus videos.
     */
    @Override
    public void parseAsBinary(final byte[] bytes, final int offset) {

    }
}
