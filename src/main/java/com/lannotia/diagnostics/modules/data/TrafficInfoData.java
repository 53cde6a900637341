package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

/**
 * This class is responsible for handling the traffic data on the device.
 */
@XmlSerializable
@XmlRoot("traffic_info")
public class TrafficInfoData implements ICompositeData {

    /**
     * Total bytes transmitted.
     */
    @SerializedName("total_tx_bytes")
    @XmlElement(value = "total_tx_bytes")
    public long totalTxBytes = 0;

    /**
     * Total bytes received.
     */
    @SerializedName("total_rx_bytes")
    @XmlElement(value = "total_rx_bytes")
    public long totalRxBytes = 0;

    /**
     * Total packets sent.
     */
    @SerializedName("total_tx_packets")
    @XmlElement(value = "total_tx_packets")
    public long totalTxPackets = 0;

    /**
     * Total packets received.
     */
    @SerializedName("total_rx_packets")
    @XmlElement(value = "total_rx_packets")
    public long totalRxPackets = 0;

    @Override
    public short getId() {
        return TRAFFIC_INFO_ID;
    }

    @Override
    public byte[] convertToBinary() {
        return new byte[0];
    }

    /**
     * Binary input is ignored, so all four counters keep their initial 0 until they are set
     * directly or summed through add.
     */
    @Override
    public void parseAsBinary(final byte[] bytes, final int offset) {

    }

    /**
     * Adds traffic information data to the existing data.
     *
     * @param trafficInfo The instance of {@link TrafficInfoData} that needs to be
     *                    added to
     *                    the existing data.
     */
    public void add(final TrafficInfoData trafficInfo) {
        // Each counter of the argument is added into this instance, and the argument is left
        // unchanged. A null argument throws NullPointerException, and a sum past Long.MAX_VALUE
        // wraps silently to a negative value.
        this.totalRxBytes += trafficInfo.totalRxBytes;
        this.totalTxBytes += trafficInfo.totalTxBytes;
        this.totalRxPackets += trafficInfo.totalRxPackets;
        this.totalTxPackets += trafficInfo.totalTxPackets;
    }
}
