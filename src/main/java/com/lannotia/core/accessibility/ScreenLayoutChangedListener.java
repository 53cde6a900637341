package com.lannotia.core.accessibility;

import android.view.accessibility.AccessibilityEvent;

/**
 * A listener interface for screen layout changes.
 */
public interface ScreenLayoutChangedListener {
    /**
     * Called when the screen layout changes.
     * @param event accessibility event object corresponding to the screen layout change.
     * @param packageName name of the package corresponding to the screen layout change.
     */
    void onScreenLayoutChanged(AccessibilityEvent event, String packageName);

    /**
     * Unlike onScreenLayoutChanged, this gets only the event, with no package name.
     */
    void onAnyLayoutChangeEvent(AccessibilityEvent event);
    /**
     * Short and long home presses come through separate callbacks.
     */
    void onHomeButtonPressed();
    void onHomeLongPressed();
}
