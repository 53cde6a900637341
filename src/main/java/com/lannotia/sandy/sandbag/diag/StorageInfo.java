package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.string;

/**
 * This object holds information about storage volume of current device.
 */
public class StorageInfo {

	/**
	 * Only name is allocated here. free and total start at 0, and removable starts at false.
	 */
	public StorageInfo() {
        name = new string();
    }
	
	/**
     * The name of storage.
     */
    public string name;

    /**
     * Size of total free space
     */
    public long free;

    /**
     * Size of total storage space
     */
    public long total;

    /**
     * True if the storage is removeable, e.g, SD card
     */
    public boolean removable;

}
