/*
 * Result wrapper whose constructor passes a new, empty JunkInfo to SResult.
 */
package com.lannotia.sandy.sandbag.storage.model;

import com.lannotia.sandy.sandbag.SResult;

public class JunkInfoResult extends SResult<JunkInfo> {
    public JunkInfoResult() {
        super(new JunkInfo());
    }
}
