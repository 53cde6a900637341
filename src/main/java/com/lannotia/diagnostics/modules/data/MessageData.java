/*
 * Holds a message body and its recipient as two strings under the keys content and to, identified
 * by MESSAGE_INFO_ID.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

@XmlRoot("message")
@XmlSerializable
public class MessageData implements ICompositeData {

    /**
     * Both fields start as null, and with default Gson settings a null field is left out of the
     * JSON entirely.
     */
    @XmlElement("content")
    @SerializedName("content")
    public String content;

    @XmlElement("to")
    @SerializedName("to")
    public String to;

    public short getId() {
        return MESSAGE_INFO_ID;
    }

    public byte[] convertToBinary() {
        return new byte[0];
    }

    public void parseAsBinary(byte[] binary, int version) {
    }
}
