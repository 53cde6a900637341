package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.SResult;

/**
 * This object holds information about current radio network.
 */
public class RadioNetworkInfoResult extends SResult<RadioNetworkInfo>  {
	
	
	/**
     * Instantiates a new radio network info result.
     */
    public RadioNetworkInfoResult() {
        // Each result starts with its own RadioNetworkInfo, with mcc and mnc at 0.
        super(new RadioNetworkInfo());
    }

}
