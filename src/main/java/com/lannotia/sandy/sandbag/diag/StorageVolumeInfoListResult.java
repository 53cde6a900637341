package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.SResult;

/**
 * This object holds information about storage volume of current device.
 */
public class StorageVolumeInfoListResult extends  SResult<DataArray<StorageVolumeInfo>>{

	  /**
     * Instantiates a new result with an empty list.
     */
	public StorageVolumeInfoListResult() {
        super(new DataArray<>());
    }
}
