/*
 * Manages a full-screen overlay window that holds a GesturePresentationView, on which tutorial
 * hints such as taps, swipes, swipe images and tooltip arrows are drawn. enable and disable add
 * and remove the view through WindowManager on the UI thread. They flip isEnabled right away on
 * the calling thread, so the draw methods forward to the view only while enabled and return
 * whether they did. The object registers itself as the keyboard visibility listener: the overlay
 * background turns transparent while the keyboard is visible and semi-transparent when it hides.
 * updateOverLayForKeyboard sets the same state from the current step's tag.
 */
package com.lannotia.tutorials.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.lannotia.core.accessibility.BasicAccessibilityNodeInfo;
import com.lannotia.core.accessibility.ScreenLayoutService;
import com.lannotia.core.accessibility.utils.DeviceInfo;
import com.lannotia.core.accessibility.utils.KeyboardVisibilityListener;
import com.lannotia.core.utils.ScreenSizeUtil;
import com.lannotia.tutorials.utils.Utils;
import com.lannotia.tutorials.xml.model.Tag;

/**
 * This class is responsible for drawing gestures
 */

public class GesturePresentation implements KeyboardVisibilityListener {

    private final Context context;
    private GesturePresentationView view;
    private WindowManager.LayoutParams layoutParams;
    private boolean isEnabled;
    /**
     * -1 means no orientation has been applied yet, so the first updateOrientation call with a
     * real value always takes effect while enabled.
     */
    private int screenOrientation = -1;
    private BasicAccessibilityNodeInfo prevMatchigNnode;
    /**
     * Holds the last transparency applied, so modifyOverlayTransparency skips repeated requests
     * for the same state.
     */
    private boolean isOverlayTransparent;
    /**
     * Holds the last instruction message passed to drawSwipeImage. A message is drawn only once it
     * arrives a second time in a row.
     */
    private String swipeTagDescription = "";

    /**
     * Constructor
     *
     * @param context
     */
    public GesturePresentation(Context context) {
        this.context = context;
        this.view = new GesturePresentationView(context);
        view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                // On notched devices the view is shifted up by the status bar height. Otherwise
                // the shift is reset to 0, so an earlier shift does not remain after the insets
                // change.
                if (DeviceInfo.isNotchEnabled(context, insets))
                    v.setTranslationY(0 - DeviceInfo.getStatusBarHeight(context));
                else
                    v.setTranslationY(0f);
                return insets;
            }
        });
        this.layoutParams = new WindowManager.LayoutParams();
        // NOT_TOUCHABLE and NOT_FOCUSABLE let touches and key input pass through to the app
        // underneath. The lock-screen and keep-on flags keep the overlay visible while a tutorial
        // runs.
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        this.layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        this.layoutParams.format = PixelFormat.TRANSLUCENT;
        // The height is set to the full physical screen height rather than MATCH_PARENT, so drawn
        // coordinates can cover the whole display.
        this.layoutParams.height = ScreenSizeUtil.getDeviceScreenSize(context).y;
        this.layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The helper's return value replaces the params object, and it is the one used by every
        // later addView and updateViewLayout call.
        this.layoutParams = Utils.updateLayoutParamsForPlayerBg(layoutParams,context);

        ScreenLayoutService keyboardVisibilityListenerService = ScreenLayoutService.getInstance(context);
        // Without the service, no keyboard callbacks arrive, and transparency changes only through
        // updateOverLayForKeyboard.
        if (keyboardVisibilityListenerService != null)
            keyboardVisibilityListenerService.setKeyboardVisibilityListenet(this);
    }

    /**
     * @return true if drawing layer is visible else false
     */
    public boolean isEnabled() {
        return isEnabled;
    }


    public void enable() {
        // The guard stops a second enable from adding the same view to the window manager again.
        // disable mirrors this for removal.
        if (!isEnabled) {
            isEnabled = true;
            Utils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    wm.addView(view, layoutParams);
                }
            });
        }
    }

    public void disable() {
        if (isEnabled) {
            isEnabled = false;
            Utils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    wm.removeView(view);
                }
            });
        }
    }

    public boolean updateOrientation(final int screenOrientation) {
        // Returns true only when the overlay is enabled and the orientation actually changed. In
        // that case the layout update is posted to the UI thread.
        if (isEnabled && this.screenOrientation != screenOrientation) {
            this.screenOrientation = screenOrientation;
            Utils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    layoutParams.screenOrientation = screenOrientation;
                    wm.updateViewLayout(view, layoutParams);
                }
            });
            return true;
        }
        return false;
    }

    public boolean clearPresentation() {
        if (isEnabled() && view != null) {
            view.clear();
            return true;
        }
        return false;
    }

    public boolean drawTapGesture(final Rect bound) {
        if (isEnabled() && view != null) {
            view.drawTapGesture(bound);
            return true;
        }
        return false;
    }

    public boolean redrawPresentation() {
        if (isEnabled() && view != null) {
            view.redraw();
            return true;
        }
        return false;
    }

    public boolean drawSwipeGesture(int x, int y, final int x2, final int y2, String text, String helpMessage, float
            swipeDistanceLength) {
        if (isEnabled() && view != null) {
            view.drawSwipeGesture(x, y, x2, y2, text, helpMessage, swipeDistanceLength);
            return true;
        }
        return false;
    }

    public boolean drawUnknownDirectionSwipeGesture(int x, int y, final int x2, final int y2, String text,
                                                    String helpMessage, float
                                                            swipeDistanceLength) {
        if (isEnabled() && view != null) {
            view.drawUnknownDirectionSwipeGesture(x, y, x2, y2, text, helpMessage, swipeDistanceLength);
            return true;
        }
        return false;
    }

    protected void modifyOverlayTransparency(final boolean isOverlayTransparent) {
        // The field is updated before posting, and the runnable reads the field when it runs. If
        // two changes are posted close together, both apply the latest value.
        if (view != null && view.isShown() && isOverlayTransparent != this.isOverlayTransparent) {
            this.isOverlayTransparent = isOverlayTransparent;
            Utils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (GesturePresentation.this.isOverlayTransparent)
                        view.setBackgroundTransparent();
                    else
                        view.setBackgroundSemiTransparent();
                }
            });

        }
    }

    public void updateOverLayForKeyboard(Tag tag, BasicAccessibilityNodeInfo nodeInfo) {
        // Text-input steps are skipped, so transparency there follows only the keyboard callbacks.
        // A "SysOverlay" tag makes the overlay transparent only when TalkBack or Switch Access is
        // on.
        if (tag.getExpectedUserAction() != Tag.ExpectedUserAction.INPUT_TEXT) {
            if (tag.getType().equalsIgnoreCase("SysOverlay") && Utils.isSwitchAccessOrTalkBackEnabled(context)) {
                modifyOverlayTransparency(true);
            } else
                modifyOverlayTransparency(false);
        }
    }

    public boolean drawSwipeImage(Bitmap swipeImage, float x, float y, int direction, String instructionMsg,
                                  float swipeDistance) {
        if (isEnabled() && view != null) {
            // The first call with a new message only records it and draws nothing. For example,
            // "Swipe left" is stored on the first call and drawn on the next identical call. It
            // still returns true whenever enabled.
            if (instructionMsg.equals(swipeTagDescription))
                view.drawSwipeImage(swipeImage, x, y, direction, instructionMsg, swipeDistance);
            else
                swipeTagDescription = instructionMsg;
            return true;
        }
        return false;
    }

    @Override
    public void onKeyboardVisible() {
        modifyOverlayTransparency(true);
    }

    @Override
    public void onKeyboardHidden() {
        modifyOverlayTransparency(false);
    }

    public void updateArrow(Rect tooltipBounds, Rect actionItemBounds) {
        // Draws the arrow only while the view is attached and visible. Unlike the other draw
        // methods, it does not check isEnabled.
        if(view!=null && view.isShown()){
            view.drawTooltipArrow(tooltipBounds, actionItemBounds);
        }
    }
}
