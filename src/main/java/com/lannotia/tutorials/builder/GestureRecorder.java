/*
 * Intercepts screen touches for the tutorial builder with a full-screen overlay window holding a
 * GestureRecorderView, whose touch listener is the callback given to the constructor. Two sets of
 * window parameters are prepared once: a touchable set that captures touches, and a not-touchable
 * set that lets them fall through to what lies beneath. enable attaches the view with the
 * touchable set, suspendRecording and resumeRecording swap between the two sets on the attached
 * window, and disable removes it. The isEnabled flag is changed on the calling thread while the
 * WindowManager work is posted through Utils.runOnUiThread, so suspend and resume only succeed
 * between enable and disable.
 */
package com.lannotia.tutorials.builder;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.lannotia.tutorials.utils.Utils;

public class GestureRecorder {

    private final Context context;
    /**
     * Tracks whether the view has been handed to the WindowManager; enable and disable flip it
     * before their posted work runs.
     */
    private boolean isEnabled = false;
    private final View.OnTouchListener onTouchCallback;
    private GestureRecorderView gestureRecorderView;
    private WindowManager.LayoutParams transparentLayoutParams;
    private WindowManager.LayoutParams opaqueLayoutParams;

    public GestureRecorder(Context context, View.OnTouchListener onTouchCallback) {
        this.context = context;
        this.onTouchCallback = onTouchCallback;
        gestureRecorderView = new GestureRecorderView(context);
        // full screen layout params
        transparentLayoutParams = new WindowManager.LayoutParams();
        // FLAG_NOT_TOUCHABLE makes this window ignore touches so they reach the windows
        // underneath; this set is used while recording is suspended.
        transparentLayoutParams.flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        transparentLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        transparentLayoutParams.format = PixelFormat.TRANSLUCENT;
        transparentLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        transparentLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The parameters returned by the utility replace the ones built here.
        transparentLayoutParams = Utils.updateLayoutParamsForRecorder(transparentLayoutParams, context);

        // Same as above, but touchable so that touches are intercepted
        opaqueLayoutParams = new WindowManager.LayoutParams();
        // Lacks FLAG_NOT_TOUCHABLE and FLAG_WATCH_OUTSIDE_TOUCH, so the full-screen window
        // receives every touch and passes it to onTouchCallback.
        opaqueLayoutParams.flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        opaqueLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        opaqueLayoutParams.format = PixelFormat.TRANSLUCENT;
        opaqueLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        opaqueLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        opaqueLayoutParams = Utils.updateLayoutParamsForRecorder(opaqueLayoutParams, context);

        gestureRecorderView.setOnTouchListener(onTouchCallback);
    }

    /**
     * Enables the interception of all screen interactions.
     */
    public void enable() {
        // The guard stops a second addView of a view that is already attached, which WindowManager
        // rejects.
        if (!isEnabled) {
            isEnabled = true;
                /*
                 * The view is attached to the {@link android.view.WindowManager} on the UI thread.
                 */
            Utils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // hide this view from accessibility services
                        gestureRecorderView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    }

                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    // Always attaches in touchable mode, so recording is active right after
                    // enable, whatever was suspended before.
                    wm.addView(gestureRecorderView, opaqueLayoutParams);
                }
            });
        }

    }

    /**
     * Stops the interception of screen interactions.
     */
    public void disable() {
        if (isEnabled) {
            isEnabled = false;
            Utils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    wm.removeView(gestureRecorderView);
                }
            });
        }
    }

    /**
     * Suspends recording of actions.
     *
     * @return - true if suspended successfully.
     */
    public boolean suspendRecording() {
        // Returns false before enable or after disable. A true result only means the layout change
        // has been posted, not that it has run.
        if (!isEnabled()) {
            return false;
        }
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                // Switching to the not-touchable parameters lets touches reach the apps below and
                // stops calls to onTouchCallback.
                wm.updateViewLayout(gestureRecorderView, transparentLayoutParams);
            }
        });
        return true;
    }

    /**
     * Resumes recording of actions.
     *
     * @return - true if resumed successfully.
     */
    public boolean resumeRecording() {
        if (!isEnabled()) {
            return false;
        }
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                // Restores the touchable parameters so touches are captured again.
                wm.updateViewLayout(gestureRecorderView, opaqueLayoutParams);
            }
        });
        return true;
    }

    public boolean isEnabled() {
        return isEnabled;
    }
}
