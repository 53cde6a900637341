package com.lannotia.sandy.sandbag.diag;

/**
 *         This Class will tell you the count of old photos and videos present on the device.
 */

public class OldMediaSize {

    /**
     * The image file count.
     */
    public int imageFileCount;

    /**
     * The video file count.
     */
    public int videoFileCount;
}
