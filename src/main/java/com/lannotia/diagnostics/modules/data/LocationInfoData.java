/*
 * Records one location fix: position, altitude, speed, accuracy, bearing, satellite count,
 * provider and fix time, each under the same key for XML and Gson. Every field except provider is
 * a primitive that reads 0 until assigned.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

@XmlRoot("location")
@XmlSerializable
public class LocationInfoData implements ICompositeData {

    /**
     * The field and its key are both spelled longtitude, so producers and consumers must use that
     * exact spelling.
     */
    @XmlElement("longtitude")
    @SerializedName("longtitude")
    public double longtitude;

    @XmlElement("latitude")
    @SerializedName("latitude")
    public double latitude;

    @XmlElement("altitude")
    @SerializedName("altitude")
    public double altitude;

    @XmlElement("speed")
    @SerializedName("speed")
    public double speed;

    @XmlElement("accuracy")
    @SerializedName("accuracy")
    public double accuracy;

    @XmlElement("bearing")
    @SerializedName("bearing")
    public double bearing;

    @XmlElement("satellites")
    @SerializedName("satellites")
    public int satellites;

    /**
     * Starts as an empty string rather than null, so Gson, which skips null fields by default,
     * writes a provider key even for a fresh object.
     */
    @XmlElement("provider")
    @SerializedName("provider")
    public String provider = "";

    @XmlElement("fix_time")
    @SerializedName("fix_time")
    public long fixTime;

    public short getId() {
        return LOCATION_INFO_ID;
    }

    public byte[] convertToBinary() {
        return new byte[0];
    }

    public void parseAsBinary(byte[] binary, int version) {
    }
}
