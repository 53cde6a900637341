package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.SResult;

/**
 * This Class contains total available cache data in device.
 */
public class TotalCacheSizeResult    extends  SResult<TotalAppCacheSize>{
	/**
     * Instantiates a new result; can be used to populate error if needed.
     */
	 public TotalCacheSizeResult() {
		 // The payload starts with totalCacheSize at 0, so an unfilled result reads as zero.
		 super(new TotalAppCacheSize());
	    }


}
