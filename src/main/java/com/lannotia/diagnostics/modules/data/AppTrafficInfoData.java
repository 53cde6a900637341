/*
 * Accumulates network traffic counters for received (rx) and transmitted (tx) data, split into
 * total, foreground and background. Byte counts are doubles and packet counts are longs, all
 * starting at zero. The add method folds another record into this one, so a single instance can
 * serve as a running sum across many per-app records before it is serialized as traffic_info.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

@XmlRoot("traffic_info")
@XmlSerializable
public class AppTrafficInfoData implements ICompositeData {
    @SerializedName("background_rx_bytes")
    @XmlElement("background_rx_bytes")
    public double backgroundRxBytes = 0.0d;
    @SerializedName("background_rx_packets")
    @XmlElement("background_rx_packets")
    public long backgroundRxPackets = 0;
    @SerializedName("background_tx_bytes")
    @XmlElement("background_tx_bytes")
    public double backgroundTxBytes = 0.0d;
    @SerializedName("background_tx_packets")
    @XmlElement("background_tx_packets")
    public long backgroundTxPackets = 0;
    @SerializedName("foreground_rx_bytes")
    @XmlElement("foreground_rx_bytes")
    public double foregroundRxBytes = 0.0d;
    @SerializedName("foreground_rx_packets")
    @XmlElement("foreground_rx_packets")
    public long foregroundRxPackets = 0;
    @SerializedName("foreground_tx_bytes")
    @XmlElement("foreground_tx_bytes")
    public double foregroundTxBytes = 0.0d;
    @SerializedName("foreground_tx_packets")
    @XmlElement("foreground_tx_packets")
    public long foregroundTxPackets = 0;
    @SerializedName("total_rx_bytes")
    @XmlElement("total_rx_bytes")
    public double totalRxBytes = 0.0d;
    @SerializedName("total_rx_packets")
    @XmlElement("total_rx_packets")
    public long totalRxPackets = 0;
    @SerializedName("total_tx_bytes")
    @XmlElement("total_tx_bytes")
    public double totalTxBytes = 0.0d;
    @SerializedName("total_tx_packets")
    @XmlElement("total_tx_packets")
    public long totalTxPackets = 0;

    public short getId() {
        // Constant inherited through ICompositeData.
        return APP_TRAFFIC_INFO_ID;
    }

    public byte[] convertToBinary() {
        return new byte[0];
    }

    public void parseAsBinary(byte[] binary, int offset) {
    }

    /**
     * Adds every counter of info_data into the matching counter of this record and leaves
     * info_data unchanged. For example, totalRxBytes 1.5 plus 2.0 gives 3.5, and totalRxPackets 10
     * plus 4 gives 14. A null argument throws NullPointerException on the first read. Long packet
     * sums wrap silently on overflow.
     */
    public void add(AppTrafficInfoData info_data) {
        // Each of the twelve fields is summed on its own. Total is not rederived from foreground
        // plus background, so a total stays consistent only if the inputs were.
        this.totalRxBytes += info_data.totalRxBytes;
        this.totalTxBytes += info_data.totalTxBytes;
        this.totalRxPackets += info_data.totalRxPackets;
        this.totalTxPackets += info_data.totalTxPackets;
        this.foregroundRxBytes += info_data.foregroundRxBytes;
        this.foregroundTxBytes += info_data.foregroundTxBytes;
        this.foregroundRxPackets += info_data.foregroundRxPackets;
        this.foregroundTxPackets += info_data.foregroundTxPackets;
        this.backgroundRxBytes += info_data.backgroundRxBytes;
        this.backgroundTxBytes += info_data.backgroundTxBytes;
        this.backgroundRxPackets += info_data.backgroundRxPackets;
        this.backgroundTxPackets += info_data.backgroundTxPackets;
    }
}
