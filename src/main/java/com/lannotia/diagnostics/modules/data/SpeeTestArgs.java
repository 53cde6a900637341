/*
 * Carries speed test arguments: a file URL, a buffer size, a duration, an iteration count and an
 * upload flag. The fields are keyed for XML and Gson, and the record is identified by
 * SPEED_TEST_ARGS_ID.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

@XmlRoot("speed_test_args")
@XmlSerializable
public class SpeeTestArgs implements ICompositeData {

    @XmlElement("fileURL")
    @SerializedName("fileURL")
    public String fileURL = "";

    /**
     * Serialized under the key size, not bufSize. Like duration and iteration, it starts at 0.
     */
    @XmlElement("size")
    @SerializedName("size")
    public int bufSize = 0;

    @XmlElement("duration")
    @SerializedName("duration")
    public int duration = 0;

    @XmlElement("iteration")
    @SerializedName("iteration")
    public int iteration;

    /**
     * Defaults to false, so is_upload is written as false unless a caller sets it.
     */
    @XmlElement("is_upload")
    @SerializedName("is_upload")
    public boolean isUpload = false;

    public short getId() {
        return SPEED_TEST_ARGS_ID;
    }

    public byte[] convertToBinary() {
        return new byte[0];
    }

    public void parseAsBinary(byte[] binary, int version) {
    }
}
