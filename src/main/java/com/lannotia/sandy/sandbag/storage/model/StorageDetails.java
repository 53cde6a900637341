/*
 * Plain holder of memory totals and free amounts, SD card flags and per-category sizes, all public
 * fields.
 */
package com.lannotia.sandy.sandbag.storage.model;

public class StorageDetails {
    public long internalMemoryTotal,internalMemoryFree;
    public boolean isSdCardInstalled,isSdCardSupported;
    public long sdCardTotalMemory,sdCardFreeMemory;
    public long downloads, photos, videos, audio, documents;

    public StorageDetails() {}
}
