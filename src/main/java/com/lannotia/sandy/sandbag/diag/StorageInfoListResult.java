package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.SResult;

/**
 * A list of volumes (partitions).
 */
public class StorageInfoListResult extends SResult<DataArray<StorageInfo>> {

    /**
     * Instantiates a new result with an empty list.
     */
    public StorageInfoListResult() {
        // Each result owns a separate DataArray of StorageInfo entries.
        super(new DataArray<>());
    }

}
