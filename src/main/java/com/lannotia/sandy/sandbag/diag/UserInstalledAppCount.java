package com.lannotia.sandy.sandbag.diag;

/**
 * This class counts the total number of installed apps in device.
 */
public class UserInstalledAppCount {

	
	
	/**
     * Total number of installed apps.
     */
	public int appCount;

}
