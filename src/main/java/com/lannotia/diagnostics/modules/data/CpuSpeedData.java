/*
 * Pairs a core name with its speed, both as strings, serialized as cpu_speed_data.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

@XmlRoot("cpu_speed_data")
@XmlSerializable
public class CpuSpeedData implements ICompositeData {
    @XmlElement("core_name")
    @SerializedName("core_name")
    public String coreName;
    /**
     * A string, so units and formatting pass through as supplied; no number is parsed.
     */
    @XmlElement("core_speed")
    @SerializedName("core_speed")
    public String coreSpeed;

    public short getId() {
        // Returns the literal 378, shared with CpuCoreData and CpuInfoData.
        return 378;
    }

    public byte[] convertToBinary() {
        return new byte[0];
    }

    public void parseAsBinary(byte[] binary, int offset) {
    }
}
