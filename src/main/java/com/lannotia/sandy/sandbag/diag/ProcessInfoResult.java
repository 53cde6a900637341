package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.SResult;

/**
 * 
 Class held result of process at some point.
*/
public class ProcessInfoResult extends SResult<ProcessInfo> {

    /**
     * Instantiates a new process info result with an empty ProcessInfo.
     */
    public ProcessInfoResult() {
        // The ProcessInfo passed up has every field except vss already holding a string.
        super(new ProcessInfo());
    }
}
