package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.SResult;

/**
 * This object holds status of the WiFi.
 */
public class WifiInfoResult extends SResult<WifiInfo> {

	
    public WifiInfoResult() {
        // The WifiInfo passed up has state set to null, unlike WifiStateInfo, which starts at
        // Unknown.
        super(new WifiInfo());
    }
}
