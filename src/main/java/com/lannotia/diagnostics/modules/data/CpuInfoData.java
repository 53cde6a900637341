/*
 * Holds descriptive CPU fields as strings, plus a core count, serialized as cpu_info_data. Values
 * are filled directly by callers and are not parsed or checked here.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

@XmlRoot("cpu_info_data")
@XmlSerializable
public class CpuInfoData implements ICompositeData {
    /**
     * Identifier fields are strings, so values such as hex codes are kept exactly as read.
     */
    @SerializedName("cpu_architecture")
    @XmlElement("cpu_architecture")
    public String cpuArchitecture;
    /**
     * The only numeric field; it defaults to 0 when unset.
     */
    @SerializedName("cpu_count")
    @XmlElement("cpu_count")
    public int cpuCount;
    @SerializedName("cpu_implementer")
    @XmlElement("cpu_implementer")
    public String cpuImplementer;
    @SerializedName("cpu_part")
    @XmlElement("cpu_part")
    public String cpuPart;
    @SerializedName("cpu_revision")
    @XmlElement("cpu_revision")
    public String cpuRevision;
    @SerializedName("cpu_variant")
    @XmlElement("cpu_variant")
    public String cpuVariant;
    /**
     * A single string, so any list of features stays in whatever joined form the caller supplies.
     */
    @SerializedName("features")
    @XmlElement("features")
    public String features;
    @SerializedName("hardware")
    @XmlElement("hardware")
    public String hardware;
    @SerializedName("processor_name")
    @XmlElement("processor_name")
    public String processorName;
    @SerializedName("revision")
    @XmlElement("revision")
    public String revision;
    @SerializedName("serial")
    @XmlElement("serial")
    public String serial;

    public short getId() {
        // Returns the literal 378, the same value CpuCoreData and CpuSpeedData return.
        return 378;
    }

    public byte[] convertToBinary() {
        return new byte[0];
    }

    public void parseAsBinary(byte[] binary, int offset) {
    }
}
