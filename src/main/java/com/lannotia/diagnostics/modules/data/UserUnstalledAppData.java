package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

/**
 * This class represents the user installed app count.
 */
@XmlSerializable
@XmlRoot("user_installed_data")
public class UserUnstalledAppData implements ICompositeData {

    @Override
    public short getId() {
        // The id is 0xA00D, which as a short reads -0x5FF3.
        return APP_USER_INSTALLED_ID;
    }

    /**
     * Holds the user installed app count.
     */
    @SerializedName("app_count")
    @XmlElement(value = "app_count")
    public int appCount;

    @Override
    public byte[] convertToBinary() {
        return new byte[0];
    }

    /**
     * Binary input is ignored, leaving appCount at 0.
     */
    @Override
    public void parseAsBinary(final byte[] bytes, final int offset) {

    }
}
