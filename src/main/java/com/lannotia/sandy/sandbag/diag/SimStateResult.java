package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.SResult;

/**
 * This object holds status of the SIM.
 */
public class SimStateResult extends SResult<SimState> {

    /**
     * Instantiates a new unknown sim status.
     */
    public SimStateResult() {
        // The result starts as Unknown, so an unfilled result never reports Absent or Ready.
        super(SimState.Unknown);
    }
}
