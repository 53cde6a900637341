/*
 * Counts image and video files in two int fields keyed image_file_count and video_file_count.
 * getId reports STORAGE_MEDIA_ID rather than a constant named after this class.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

@XmlRoot("old_media")
@XmlSerializable
public class OldMediaData implements ICompositeData {

    /**
     * Both counts stay at 0 until a caller assigns them.
     */
    @XmlElement("image_file_count")
    @SerializedName("image_file_count")
    public int imageFileCount;

    @XmlElement("video_file_count")
    @SerializedName("video_file_count")
    public int videoFileCount;

    public short getId() {
        return STORAGE_MEDIA_ID;
    }

    public byte[] convertToBinary() {
        return new byte[0];
    }

    public void parseAsBinary(byte[] binary, int version) {
    }
}
