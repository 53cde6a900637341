package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.string;

/**
 * This object holds status of the WiFi.
 */
public class WifiInfo {
	
	/**
	 * Every string field gets an instance here. rssi starts at 0, the two flags at false, and
	 * state at null, so check state before switching on it.
	 */
	public WifiInfo(){
		bssid = new string();
		ssid  =  new string();
		networkId = new string();
		supplicantState = new string();
		ipAddress = new string();
		macAddress = new string();
		frequency = new string();
		linkSpeed = new string();
		connectionState = new string();
	}
	
	
	public boolean secureConnect;
    public boolean captiveWait;
    /**
     * The basic connection information is bssid, ssid, rssi and networkid
     */
    public string bssid;
    public string ssid;
    public string networkId;
    public string supplicantState;
    public string ipAddress;
    public string macAddress;
    public string frequency;
    public string linkSpeed;

    /**
     * Received Signal Strength Indication
     */
    public int rssi;

    
    /**
     * the advanced information is  connection state
     */
    public string connectionState;
    
    
    
    public WifiState state;

}
