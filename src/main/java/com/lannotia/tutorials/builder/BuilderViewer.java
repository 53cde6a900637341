/*
 * Couples a builder toolbar with a full-screen gesture recorder and turns their events into
 * BuilderViewerEventListener calls. Toolbar presses either go straight to that listener (stop,
 * edit) or switch the recorder between intercepting and passing touches. Every intercepted touch
 * is forwarded as onTouch.
 */
package com.lannotia.tutorials.builder;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class BuilderViewer implements BuilderToolbarEventListener {

    private final Context context;
    private GestureRecorder recorder;
    private BuilderToolbar toolbar;
    private final BuilderViewerEventListener listener;

    public BuilderViewer(Context context, final BuilderViewerEventListener listener) {
        this.context = context;
        this.listener = listener;
        toolbar = new BuilderToolbar(context, this);
        // Returning false leaves the event unconsumed by this listener after it has been reported.
        recorder = new GestureRecorder(context, new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                listener.onTouch(event);
                return false;
            }
        });
    }

    public void enable() {
        recorder.enable();
        toolbar.enable();

    }

    /**
     * Tears down in the reverse order of enable.
     */
    public void disable() {
        toolbar.disable();
        recorder.disable();
    }

    @Override
    public void onStopPressed() {
        listener.onStop();
    }

    @Override
    public void onResumeRecordingPressed() {
        recorder.resumeRecording();
    }

    @Override
    public void onSuspendRecordingPressed() {
        recorder.suspendRecording();
    }

    @Override
    public void onEditPressed() {
            listener.onEdit();
    }

    /**
     * Suspends recording of actions.
     */
    public void suspendRecording() {
        // Unlike the toolbar's own suspend button, this also removes the toolbar, and
        // resumeRecording shows it again.
        toolbar.disable();
        recorder.suspendRecording();
    }

    /**
     * Resumes recording of actions.
     */
    public void resumeRecording() {
        recorder.resumeRecording();
        toolbar.enable();
    }

    public BuilderToolbar getToolbar(){
        return toolbar;
    }

}
