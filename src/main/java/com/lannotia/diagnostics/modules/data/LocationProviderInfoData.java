/*
 * Lists what one location provider offers: its name, accuracy and power figures, a cost flag and
 * six capability flags. Each field is keyed identically for XML and Gson, and the record is
 * identified by LOCATION_PROVIDER_INFO_ID.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

@XmlRoot("location_provider")
@XmlSerializable
public class LocationProviderInfoData implements ICompositeData {

    /**
     * This is the only reference field. It stays null until set, and default Gson then omits the
     * name key from the JSON.
     */
    @XmlElement("name")
    @SerializedName("name")
    public String name;

    @XmlElement("accuracy")
    @SerializedName("accuracy")
    public int accuracy;

    @XmlElement("power_requirement")
    @SerializedName("power_requirement")
    public int powerRequirement;

    @XmlElement("cost")
    @SerializedName("cost")
    public boolean cost;

    @XmlElement("supports_altitude")
    @SerializedName("supports_altitude")
    public boolean supportsAltitude;

    @XmlElement("supports_speed")
    @SerializedName("supports_speed")
    public boolean supportsSpeed;

    @XmlElement("supports_bearing")
    @SerializedName("supports_bearing")
    public boolean supportsBearing;

    /**
     * The wire keys use require_ where the fields use requires, and require_satellite is singular.
     * Match the keys, not the field names, when reading the output.
     */
    @XmlElement("require_satellite")
    @SerializedName("require_satellite")
    public boolean requiresSatellites;

    @XmlElement("require_network")
    @SerializedName("require_network")
    public boolean requiresNetwork;

    @XmlElement("require_cell")
    @SerializedName("require_cell")
    public boolean requiresCell;

    public short getId() {
        return LOCATION_PROVIDER_INFO_ID;
    }

    public byte[] convertToBinary() {
        return new byte[0];
    }

    public void parseAsBinary(byte[] binary, int version) {
    }
}
