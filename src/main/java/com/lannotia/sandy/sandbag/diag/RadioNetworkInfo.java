package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.string;

/**
 * This object holds information about current radio network.
 */
public class RadioNetworkInfo {

	/**
	 * Only networkOperator is allocated here. mcc and mnc start at 0, which is the value they keep
	 * if they are never assigned.
	 */
	public RadioNetworkInfo() {
        networkOperator =  new string();
    }
	
	 
	 /**
     * 
     The Mobile Country Code (MCC) of the registered network.
     */
    public int mcc;
    /**
     * 
     The Mobile Network Code (MNC) of the registered network.
     */
    public int mnc;
    
    /**
     * 
     The network operator of the registered network.
     */
    public string networkOperator ;
    
    
}
