package com.lannotia.sandy.sandbag.diag;

/**
 * This Class contains total available cache data in device.
 */
public class TotalAppCacheSize {
	/**
	 * The total is held as a long, so values beyond the int range still fit. It starts at 0.
	 */
	public long totalCacheSize;

}
