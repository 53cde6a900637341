package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.SResult;

/**
 * This object holds WiFi state.
 */
public class WiFiStateResult  extends SResult<WifiStateInfo>   {
	
	/**
     * Instantiates a new WiFiStateResult with an unknown WifiStateInfo.
     */
	public WiFiStateResult() {
        // The payload's wifiState starts as Unknown until it is filled in.
        super(new WifiStateInfo());
    }
}
