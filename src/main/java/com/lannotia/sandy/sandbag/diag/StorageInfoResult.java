package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.SResult;

/**
 * This object holds information about storage volume of current device.
 */
public class StorageInfoResult extends SResult<StorageInfo>  {

	/**
     * Instantiates a new StorageInfoResult with an empty StorageInfo.
     */
    public StorageInfoResult() {
        // The StorageInfo passed up has free and total at 0 until they are filled in.
        super(new StorageInfo());
    }
	

}
