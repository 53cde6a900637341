package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.SResult;

public class OldMediaSizeResult extends SResult<OldMediaSize> {
	
    /**
     * Instantiates a new old media size result with an empty OldMediaSize.
     */
	public OldMediaSizeResult() {
        // Both counts in the new OldMediaSize start at 0 until they are filled in.
        super(new OldMediaSize());
    }
}
