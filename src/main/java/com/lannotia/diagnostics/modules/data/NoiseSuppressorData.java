/*
 * Reports whether a noise suppressor is available through a single boolean keyed
 * suppressor_availability for XML and Gson.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

@XmlRoot("noise_suppressor")
@XmlSerializable
public class NoiseSuppressorData implements ICompositeData {

    @XmlElement("suppressor_availability")
    @SerializedName("suppressor_availability")
    public boolean suppressorAvailability;

    /**
     * Returns the literal 359, which fits in a short unchanged. Unlike most records here it is not
     * drawn from a named constant, so keeping it distinct from the other ids is done by hand.
     */
    public short getId() {
        return (short) 359;
    }

    public byte[] convertToBinary() {
        return new byte[0];
    }

    public void parseAsBinary(byte[] binary, int version) {
    }
}
