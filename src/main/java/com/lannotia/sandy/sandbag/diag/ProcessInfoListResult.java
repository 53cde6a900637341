package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.SResult;

/**
 * 
 Class held result of process list at some point.
 */
public class ProcessInfoListResult extends SResult<DataArray<ProcessInfo>> {

    /**
     * Instantiates a new process info list result with an empty list.
     */
    public ProcessInfoListResult() {
        // Each result gets its own DataArray, so process lists are never shared between results.
        super(new DataArray<>());
    }
}
