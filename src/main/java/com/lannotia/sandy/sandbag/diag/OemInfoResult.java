package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.SResult;

/**
 * This object holds information about current OEM.
 */
public class OemInfoResult extends SResult<OemInfo> {

    /**
     * Instantiates a new OemInfoResult with an empty OemInfo.
     */
    public OemInfoResult() {
        // Each result gets its own OemInfo, so no two results share a payload.
        super(new OemInfo());
    }
}
