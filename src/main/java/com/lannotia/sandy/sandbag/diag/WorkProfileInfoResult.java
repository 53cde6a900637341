package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.SResult;

/**
 * This object holds information about work profile.
 */
public class WorkProfileInfoResult extends SResult<WorkProfileInfo> {
		
    /**
     * Instantiates a new WorkProfileInfoResult; information is not retrievable by default.
     */
    public WorkProfileInfoResult() {
        // Starts at the catch-all value, so an unfilled result never claims CONFIGURED or
        // NOT_CONFIGURED.
        super(WorkProfileInfo.INFORMATION_NOT_RETRIEVBLE);
    }

}
