/*
 * Wraps a BundleUpdate in an SResult, seeded with a default BundleUpdate.
 */
package com.lannotia.sandy.sandbag.enrollment;

import com.lannotia.sandy.sandbag.SResult;

public class BundleUpdateResult extends SResult<BundleUpdate> {

    public BundleUpdateResult() {
        super(new BundleUpdate());
    }
}
