package com.lannotia.tutorials.builder;

import android.view.MotionEvent;

/**
 * Callbacks from BuilderViewer. onTouch receives raw overlay events only while touches are being
 * captured.
 */
public interface BuilderViewerEventListener {
    void onEdit();

    void onTouch(MotionEvent event);

    void onStop();
}
