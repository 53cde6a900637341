/*
 * Carries the arguments for a ping run: target server, number of iterations, timeout in seconds
 * and port. The fields are keyed for XML and Gson, and the record is identified by PING_ARGS_ID.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

@XmlRoot("ping_args")
@XmlSerializable
public class PingArgsData implements ICompositeData {

    @XmlElement("server")
    @SerializedName("server")
    public String server;

    @XmlElement("iteration")
    @SerializedName("iteration")
    public int iteration;

    /**
     * The key is the all-lowercase timeoutseconds, not timeout_seconds, so senders must use that
     * exact spelling. Nothing here checks that iteration, timeout or port are positive, and a zero
     * stays zero.
     */
    @XmlElement("timeoutseconds")
    @SerializedName("timeoutseconds")
    public int timeoutSeconds;

    @XmlElement("port")
    @SerializedName("port")
    public int port;

    public short getId() {
        return PING_ARGS_ID;
    }

    public byte[] convertToBinary() {
        return new byte[0];
    }

    public void parseAsBinary(byte[] binary, int version) {
    }
}
