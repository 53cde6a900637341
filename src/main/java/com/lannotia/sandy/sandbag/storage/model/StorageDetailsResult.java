/*
 * Result wrapper that passes a new, empty StorageDetails to SResult.
 */
package com.lannotia.sandy.sandbag.storage.model;

import com.lannotia.sandy.sandbag.SResult;

public class StorageDetailsResult extends SResult<StorageDetails> {
    public StorageDetailsResult() { super(new StorageDetails()); }
}
