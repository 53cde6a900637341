package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.SResult;

/**
 * This object holds information about unused apps on current device.
 */
public class UnusedAppsResult extends SResult<UnusedAppsDetails> {

    public UnusedAppsResult() {
        // Each result starts with two empty app lists and zero totals.
        super(new UnusedAppsDetails());
    }
}
