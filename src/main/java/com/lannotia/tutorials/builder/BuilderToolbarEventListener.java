/*
 * Receives the builder toolbar's button presses: stop, edit, and recording toggles.
 */
package com.lannotia.tutorials.builder;

public interface BuilderToolbarEventListener {
    void onStopPressed();

    void onResumeRecordingPressed();

    void onSuspendRecordingPressed();

    void onEditPressed();

}
