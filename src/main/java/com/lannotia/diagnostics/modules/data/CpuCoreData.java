/*
 * Carries a single CPU core integer, serialized as cpu_core_data.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

@XmlRoot("cpu_core_data")
@XmlSerializable
public class CpuCoreData implements ICompositeData {
    @SerializedName("cpu_core")
    @XmlElement("cpu_core")
    public int cpuCore;

    public short getId() {
        // Returns the literal 378 rather than a named constant. CpuInfoData and CpuSpeedData
        // return the same value.
        return 378;
    }

    public byte[] convertToBinary() {
        return new byte[0];
    }

    public void parseAsBinary(byte[] binary, int offset) {
    }
}
