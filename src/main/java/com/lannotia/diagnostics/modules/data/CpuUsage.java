/*
 * Holds a CPU usage snapshot: idle, system, user and utilisation percentages plus a process count,
 * serialized as cpu_usage.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

@XmlRoot("cpu_usage")
@XmlSerializable
public class CpuUsage implements ICompositeData {
    /**
     * Whole-number percentages; nothing here checks a range or that the parts add up to anything.
     */
    @SerializedName("percent_idle")
    @XmlElement("percent_idle")
    public int percentIdle;
    @SerializedName("percent_system")
    @XmlElement("percent_system")
    public int percentSystem;
    @SerializedName("percent_user")
    @XmlElement("percent_user")
    public int percentUser;
    @SerializedName("percent_util")
    @XmlElement("percent_util")
    public int percentUtil;
    /**
     * The field processesCount is written under the key processes.
     */
    @SerializedName("processes")
    @XmlElement("processes")
    public int processesCount;

    public short getId() {
        // Constant inherited through ICompositeData.
        return CPU_USAGE;
    }

    public byte[] convertToBinary() {
        return new byte[0];
    }

    public void parseAsBinary(byte[] binary, int offset) {
    }
}
