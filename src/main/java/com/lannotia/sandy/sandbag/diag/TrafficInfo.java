package com.lannotia.sandy.sandbag.diag;

/**
 * This object holds network traffic information from current device.
 */
public class TrafficInfo {

	/**
     * MiB received in foreground
     */
    public double foregroundRxMib;
    
    /**
     * Packets received in foreground
     */
    public long foregroundRxPkts;
    
    /**
     * MiB sent in foreground
     */
    public double foregroundTxMib;
    
    /**
     * Packets sent in foreground
     */
    public long foregroundTxPkts;
    
    /**
     * MiB received in background
     */
    public double backgroundRxMib;
    
    /**
     * Packets received in background 
     */
    
    public long backgroundRxPkts;
    
    /**
     * MiB sent in background
     */
    public double backgroundTxMib;
    
    /**
     * Packets sent in background
     */
    public long backgroundTxPkts;


    /**
     * MiB received both foreground and background
     */
    public long totalRxMib;
    
    /**
     * Packets received both foreground and background
     */
    public long totalRxPkts;
    
    /**
     * MiB sent both foreground and background
     */
    public long totalTxMib;
    
    /**
     * Packets sent both foreground and background
     */
    public long totalTxPkts;
}
