package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.SResult;

/**
 * This object holds OS information from current device.
 */
public class OsInfoResult extends SResult<OsInfo> {

    /**
     * Instantiates a new OsInfoResult with an empty OsInfo.
     */
    public OsInfoResult() {
        // Each result owns a fresh OsInfo whose string fields are all non-null.
        super(new OsInfo());
    }


}
