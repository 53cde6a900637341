/*
 * Draggable overlay toolbar for tutorial building, with stop, edit and pause/resume buttons and a
 * step-count badge. init looks up the buttons in the inflated layout and wires each touch callback
 * to a BuilderToolbarEventListener, so all decisions are left to the listener. The pause/resume
 * button keeps its own isRecording flag and its icon in step with each other. reset and
 * updateBadgeCount change views only through Utils.runOnUiThread.
 */
package com.lannotia.tutorials.builder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotia.tutorials.CallbackInterface;
import com.lannotia.tutorials.R;
import com.lannotia.tutorials.toolbar.config.IToolbarConfig;
import com.lannotia.tutorials.toolbar.config.ToolbarConfig;
import com.lannotia.tutorials.utils.DraggableOverlayToolbar;
import com.lannotia.tutorials.utils.Utils;

public class BuilderToolbar extends DraggableOverlayToolbar {

    private ImageView stopBuilder;
    private ImageView toggleRecording;
    private ImageView editButton;
    private TextView stepCountBadge;
    /**
     * Starts true to match the pause icon set in init and restored by reset.
     */
    private boolean isRecording = true;
    private final BuilderToolbarEventListener listener;
    private IToolbarConfig guideConfig;

    /**
     * The listener is read only inside the touch callbacks built in init, never during init
     * itself.
     */
    public BuilderToolbar(Context context, BuilderToolbarEventListener listener) {
        super(context, R.layout.build_tutorial_toolbar);
        this.listener = listener;
    }

    @Override
    protected void init() {
        super.init();
            guideConfig = new ToolbarConfig(getContext());
            stopBuilder = (ImageView) getToolbarView().findViewById(R.id.stop_builder);
            toggleRecording = (ImageView) getToolbarView().findViewById(R.id.toggle_recording);
            toggleRecording.setImageResource(R.drawable.icon_client_pause);
            editButton = (ImageView) getToolbarView().findViewById(R.id.edit_builder);
            stepCountBadge = (TextView) getToolbarView().findViewById(R.id.stepCount);

            //Showing the edit button:
            editButton.setVisibility(View.VISIBLE);


        // The callback result is ignored; a touch simply forwards to the listener.
        setOnTouchCallback(stopBuilder, new CallbackInterface() {
            @Override
            public void returnResult(Object result) {
                listener.onStopPressed();
            }
        });

        setOnTouchCallback(editButton, new CallbackInterface() {
            @Override
            public void returnResult(Object result) {
                listener.onEditPressed();
            }
        });

        // The icon shows the action the next touch will take. While recording it is pause, so a
        // touch switches to the capture icon, reports suspension and clears the flag; the next
        // touch reverses all three.
        setOnTouchCallback(toggleRecording, new CallbackInterface() {
            @Override
            public void returnResult(Object result) {
                if (isRecording) {
                    toggleRecording.setImageResource(R.drawable.icon_client_capture);
                    listener.onSuspendRecordingPressed();
                    isRecording = false;
                } else {
                    toggleRecording.setImageResource(R.drawable.icon_client_pause);
                    listener.onResumeRecordingPressed();
                    isRecording = true;
                }
            }
        });
    }

    /**
     * Always false, whatever the toolbar's state.
     */
    @Override
    public boolean isExpanded() {
        return false;
    }

    @Override
    public DraggableOverlayToolbar.TOOL_BOX_ALIGNMENT getToolBoxAlignment() {
        return DraggableOverlayToolbar.TOOL_BOX_ALIGNMENT.BUILDER_TOOLBAR;
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * Example: 3 shows the badge reading "3", while 0 or any negative count hides it. The null
     * check skips the update if init has not yet found the badge view.
     */
    public void updateBadgeCount(int stepCount) {
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (stepCountBadge != null) {
                    if (stepCount > 0) {
                        stepCountBadge.setVisibility(View.VISIBLE);
                        stepCountBadge.setText(String.valueOf(stepCount));
                    } else {
                        stepCountBadge.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Puts the button back into recording state and hides the badge, but does not call the
     * listener, so any recorder state tied to the toggle is left unchanged.
     */
    public void reset() {
        isRecording = true;
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toggleRecording.setImageResource(R.drawable.icon_client_pause);
            }
        });

        updateBadgeCount(0);
    }

}
