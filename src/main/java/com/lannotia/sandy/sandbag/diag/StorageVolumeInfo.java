package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.string;

/**
 * This object holds information about storage volume of current device.
 */
public class StorageVolumeInfo {
	
	/**
	 * Only storageName is allocated here, and every size field starts at 0.
	 */
	public StorageVolumeInfo(){
		storageName = new string();
	}

	
	/**
	 * photosandvideos is a separate field. Nothing in this class keeps it equal to photos plus
	 * videos.
	 */
	public string storageName ;
    /**
     * Size of docs files
     */
    public long documents;

    /**
     * Size of download files
     */
    public long downloads; 

    /**
     * Size of media files
     */
    public long media;

    /**
     * Size of misc files
     */
    public long misc;
    
    /**
     * Size of music files
     */
    public long music;

    /**
     * Size of photos files
     */
    public long photos; 

    /**
     * Size of videos files
     */
    public long videos;

    /**
     * Size of other files
     */
    public long other;

    /**
     * Size of photos and videos files
     */
    public long photosandvideos; 

    /**
     * Size of apps files
     */
    public long apps;
	

}
