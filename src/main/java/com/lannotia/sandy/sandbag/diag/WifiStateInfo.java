package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.string;

/**
 * This object holds status of the WiFi.
 */
public class WifiStateInfo {
	 public WifiStateInfo(){
	        connection = new string();
	    }
    /**
     * Defaults to Unknown, so it is never null unless it is set to null.
     */
    public WifiState wifiState = WifiState.Unknown;
    public string connection ;
}
