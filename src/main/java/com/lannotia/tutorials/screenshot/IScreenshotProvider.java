package com.lannotia.tutorials.screenshot;

import android.graphics.Bitmap;

import com.lannotia.tutorials.CallbackInterface;

/**
 *  A provider that is used for collecting the current device's frame buffer into a {@link Bitmap} .
 *  This class should be used to obtain a screenshot.
 *
 * See {@link DefaultScreenshotProvider} for a default implementation.
 */
public interface IScreenshotProvider {
    /**
     * Initialize the screenshot provider.
     */
    void init(final CallbackInterface initDoneCallback);

    /**
     * Captures a screenshot (the current device frame buffer is represented as a Bitmap object)
     */
    Bitmap capture();

    /**
     * Releases resources
     */
    void release();
}
