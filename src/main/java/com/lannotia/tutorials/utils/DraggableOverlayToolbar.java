/*
 * Floats an inflated layout over other apps as a WindowManager window, lets the user drag it,
 * turns short taps into callbacks for registered child views, and moves it away from a given
 * screen rectangle. The constructor inflates the layout on the main thread and blocks until that
 * finishes. init() then builds the window parameters and attaches the touch listener, and enable()
 * and disable() add and remove the window. Drags and repositioning share toolbarLParams, mutate it
 * and push it with updateViewLayout. Repositioning runs through updateToolbarPosition, which asks
 * ToolbarPosUtil for a vertical offset based on the subclass's alignment and current overlap.
 */
package com.lannotia.tutorials.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lannotia.core.accessibility.utils.AutoResetEvent;
import com.lannotia.core.accessibility.utils.DeviceInfo;
import com.lannotia.core.utils.ScreenSizeUtil;
import com.lannotia.tutorials.CallbackInterface;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class DraggableOverlayToolbar {


    /**
     * A finger lift counts as a tap only when it comes less than this many milliseconds after its
     * press; longer gestures are treated as drags.
     */
    private static final long MIN_TAP_TIME_MS = 300L;
    private static final int TOOLBAR_PADDING_DPI = 5;
    private static final int TOOLBAR_WIDTH_DPI = 250;

    /**
     * Child views that react to taps, each with one callback; registering the same view again
     * replaces its callback. When bounds overlap, only the first match in HashMap iteration order
     * fires.
     */
    private Map<View, CallbackInterface> onTouchCallbacks = new HashMap<>();


    private View toolbarView;


    /**
     * Written by enable() and disable() on the calling thread, while the matching addView or
     * removeView may run later on the main thread, so the flag can be ahead of the window's real
     * state.
     */
    private volatile boolean isEnabled;

    /**
     * Window position and raw touch point captured on ACTION_DOWN; each ACTION_MOVE computes the
     * new position from these, not from the previous move.
     */
    private int initialX;
    private int initialY;
    private float initialTouchX;
    private float initialTouchY;

    /**
     * The region last handled by updateToolbarPosition; starting as an empty rect means
     * getActionItemBounds and the equals check in setNonOverlappingRegion always have an object to
     * work with.
     */
    private Rect actionItemRect = new Rect();// needs to be initialized
    private WindowManager.LayoutParams toolbarLParams;
    private WindowManager wm;

    private Context context;

    private boolean mIsToolboxMovedByUser; // Set as true when user moves the toolbox
    /**
     * RIGHT_TOP and RIGHT_CENTER pin the toolbar to the right screen edge and lock horizontal
     * dragging; BUILDER_TOOLBAR differs from DEFAULT only by switching to wrap-content width at
     * init; DEFAULT keeps the fixed width and a left padding.
     */
    public enum TOOL_BOX_ALIGNMENT {
        DEFAULT,       // Default behaviour;
        RIGHT_TOP,     // Show tooltip from top to bottom on right corner.
        RIGHT_CENTER,
        BUILDER_TOOLBAR
    }

    /**
     * Inflates the toolbar view on the UI thread and waits until it is ready.
     *
     * @param context       Application context
     * @param toolbarViewId layout resource id of the toolbar view
     */
    public DraggableOverlayToolbar(final Context context, int toolbarViewId) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Lets the constructing thread wait for the main thread to finish inflating. When the
        // constructor itself runs on the main thread, Utils.runOnUiThread runs the inflation
        // inline, so set() is already called before waitOne().
        final AutoResetEvent done = new AutoResetEvent("DraggableOverlayToolbar::DraggableOverlayToolbar",false);
        Utils.runOnUiThread(new Runnable() {
            public void run() {
            LayoutInflater lInf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            toolbarView =  lInf.inflate(toolbarViewId, null, false);
            done.set();
            }
        });

        try {
            done.waitOne();
        }catch (InterruptedException iEx){
            iEx.printStackTrace();
        }
        // init() reads toolbarView, so it must come after the wait.
        init();
    }

    /**
     * Called from the base constructor, so it runs before any subclass constructor body; an
     * override that skips super.init() leaves toolbarLParams null and the toolbar without drag
     * handling.
     */
    protected void init() {
        initLayoutParams();
        toolbarView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchToolbar(v, event);
            }
        });

    }

    protected Context getContext() {
        return context;
    }

    protected View getToolbarView() {
        return toolbarView;
    }

    /**
     * Starts the window at the top-left just below the status bar, 250 dp wide, with the overlay
     * window type picked by Utils. Right-aligned modes then measure the view's natural width and
     * set x so its right edge meets the screen edge, e.g. a 1080 px screen and 300 px measured
     * width give x = 780.
     */
    private void initLayoutParams() {
        // Initialize view layout params
        toolbarLParams = new WindowManager.LayoutParams();
        toolbarLParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        toolbarLParams.y = DeviceInfo.getStatusBarHeight(context);
        toolbarLParams.gravity = Gravity.TOP | Gravity.LEFT;
        toolbarLParams.format = PixelFormat.TRANSLUCENT;
        toolbarLParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        toolbarLParams.width = DeviceInfo.dpToPx(context, TOOLBAR_WIDTH_DPI);
        toolbarLParams = Utils.updateLayoutParamsForDragableOverlay(toolbarLParams, context);
        int deviceWidth = ScreenSizeUtil.getDeviceScreenSize(context).x;
        int deviceHeight = ScreenSizeUtil.getDeviceScreenSize(context).y;

        if (getToolBoxAlignment() == TOOL_BOX_ALIGNMENT.RIGHT_TOP) {
            toolbarLParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            deviceWidth = ScreenSizeUtil.getDeviceScreenSize(context).x;
            toolbarView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            toolbarLParams.x = deviceWidth - toolbarView.getMeasuredWidth();
        }

        if (getToolBoxAlignment() == TOOL_BOX_ALIGNMENT.RIGHT_CENTER) {
            toolbarLParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            toolbarView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            toolbarLParams.x = deviceWidth - toolbarView.getMeasuredWidth();
            // At this point width holds WRAP_CONTENT (-2), so width >> 1 is -1; on a 1920 px tall
            // screen y becomes (1920 + 1) >> 1 = 960.
            toolbarLParams.y = (deviceHeight - (toolbarLParams.width >> 1)) >> 1;
        }

        if (getToolBoxAlignment() == TOOL_BOX_ALIGNMENT.BUILDER_TOOLBAR){
            toolbarLParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * Null views are ignored; the callback fires from onTouchToolbar on a short tap inside the
     * view's on-screen bounds.
     */
    public void setOnTouchCallback(View view,CallbackInterface callback) {
        if(view != null) {
            onTouchCallbacks.put(view, callback);
        }
    }


    /**
     * Always returns false, so the view's own onTouchEvent also sees each event; under Android
     * touch dispatch, MOVE and UP reach this listener only if the view itself takes the DOWN.
     */
    private boolean onTouchToolbar(View v, MotionEvent event) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Remember the initial position.
                initialX = toolbarLParams.x;
                initialY = toolbarLParams.y;
                // Get the touch location.
                initialTouchX = event.getRawX();
                initialTouchY = event.getRawY();
                break;

            case MotionEvent.ACTION_UP:
                // Example: down at 1000 ms and up at 1250 ms gives 250 ms, under 300, so it counts
                // as a tap. Raw coordinates are compared with screen bounds, and hidden views are
                // skipped.
                if((event.getEventTime() - event.getDownTime()) < MIN_TAP_TIME_MS)
                {
                    for(View touchableView : onTouchCallbacks.keySet()){
                        Rect viewRect = Utils.getBoundsOnScreen(touchableView);
                        if(touchableView.isShown() && viewRect.contains((int)event.getRawX(),(int)event.getRawY())){
                            CallbackInterface callback = onTouchCallbacks.get(touchableView);
                            callback.returnResult(null);
                            break;
                        }
                    }

                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Right-aligned modes keep x at its starting value so the toolbar only slides
                // vertically.
                if (getToolBoxAlignment() == TOOL_BOX_ALIGNMENT.RIGHT_TOP || getToolBoxAlignment() == TOOL_BOX_ALIGNMENT.RIGHT_CENTER) {
                    toolbarLParams.x = initialX;
                } else {
                    toolbarLParams.x = initialX + (int) (-initialTouchX + event.getRawX());
                }
                toolbarLParams.y = initialY + (int) (-initialTouchY + event.getRawY());
                wm.updateViewLayout(v, toolbarLParams);

                // Only vertical movement counts: with initialY 80, a press at raw y 400 moved to
                // 470 sets y to 150, and |150 - 80| = 70 > 50 marks the toolbar as moved. Drags of
                // 50 px or less leave the flag unchanged.
                if(Math.abs(toolbarLParams.y - initialY) > 50){
                    mIsToolboxMovedByUser = true;
                }
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * The guard keeps the same view from being added twice; the flag flips at once even when
     * addView is posted to the main thread.
     */
    public void enable() {
        if(!isEnabled()) {
            isEnabled = true;
            Utils.runOnUiThread(new Runnable() {
                public void run() {
                    wm.addView(toolbarView, toolbarLParams);
                }
            });
        }
    }

    /**
     * Mirrors enable(): removes the window only when it was added, so repeated calls do nothing.
     */
    public void disable() {
        if(isEnabled()) {
            isEnabled = false;
            Utils.runOnUiThread(new Runnable() {
                public void run() {
                    wm.removeView(toolbarView);
                }
            });
        }
    }

    public boolean isEnabled(){
        return isEnabled;
    }

    /**
     * Resets the non overlapping toolbox to default position
     * @return true if the position was updated
     */
    public boolean resetNonOverlappingRegion() {
        if (isEnabled()) {
            actionItemRect.setEmpty();
            if(!mIsToolboxMovedByUser){
                updateToolbarPosition(actionItemRect);
                return true;
            }
        }
        return false;
    }

    /**
     * Passes the stored region back in; since it equals itself, this returns false once the user
     * has dragged the toolbar and otherwise recomputes the position.
     */
    protected boolean updateNonOverlappingRegion() {
        return setNonOverlappingRegion(actionItemRect);
    }

    /**
     * Sets the non overlapping region where the call to action tool tip should not be placed
     *
     * @param actionItemRect region the toolbar should avoid
     * @return true if the position was updated.
     */
    public synchronized boolean setNonOverlappingRegion(Rect actionItemRect) {
        if (isEnabled()) {
            // When the user has moved the toolbar and the action item is unchanged, don't update position.
            if(mIsToolboxMovedByUser && actionItemRect.equals(this.actionItemRect)){
                return false;
            }
            mIsToolboxMovedByUser = false;
            updateToolbarPosition(actionItemRect);
            return true;
        }
        return false;
    }

    /**
     * Reads the toolbar's current screen bounds through View.getBoundsOnScreen, falling back to
     * reflection; if both fail the bounds stay (0,0,0,0). Overlapping bounds use ToolbarPosUtil's
     * priority offsets to push the toolbar away, otherwise its non-overlapping helpers pick the
     * preferred spot. x is screen width minus toolbar width for right alignments (1080 - 300 =
     * 780) and 5 dp otherwise.
     */
    private synchronized void updateToolbarPosition(Rect actionItemRect)  {
        Point screenSize = ScreenSizeUtil.getDeviceScreenSize(context);
        Rect tooltipRect = new Rect();
        try {
            toolbarView.getBoundsOnScreen(tooltipRect);
        }catch (IllegalAccessError accessError){ // Fall back to reflection when direct access is denied.
            try{
                Method method = View.class.getDeclaredMethod("getBoundsOnScreen",Rect.class);
                method.invoke(toolbarView,tooltipRect);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        Rect intersectRect = new Rect(tooltipRect);
        int offsetOnY;
        int offsetOnX;
        if (intersectRect.intersect(actionItemRect)) {
            if (getToolBoxAlignment() == TOOL_BOX_ALIGNMENT.RIGHT_TOP) {
                offsetOnY = ToolbarPosUtil.getTopPriorityOffset(context, tooltipRect, actionItemRect, screenSize);
                offsetOnX = screenSize.x - toolbarView.getWidth();
            } else if(getToolBoxAlignment() == TOOL_BOX_ALIGNMENT.RIGHT_CENTER) {
                offsetOnY = ToolbarPosUtil.getCenterPriorityOffset(context, tooltipRect, actionItemRect, screenSize);
                offsetOnX = screenSize.x - toolbarView.getWidth();
            } else {
                offsetOnY = ToolbarPosUtil.getDefaultPriorityOffset(context, tooltipRect, actionItemRect, screenSize);
                offsetOnX = DeviceInfo.dpToPx(context, TOOLBAR_PADDING_DPI);
            }
        }
        else {
            // No overlapping, move to the preferred position if it stays clear of the action item.
            if (getToolBoxAlignment() == TOOL_BOX_ALIGNMENT.RIGHT_TOP) {
                offsetOnY = ToolbarPosUtil.getNonOverlappingTopPosition(context, tooltipRect, actionItemRect, screenSize);
                offsetOnX = screenSize.x - toolbarView.getWidth();
            } else if(getToolBoxAlignment() == TOOL_BOX_ALIGNMENT.RIGHT_CENTER) {
                offsetOnY = ToolbarPosUtil.getNonOverlappingCenterPosition(context, tooltipRect, actionItemRect, screenSize);
                offsetOnX = screenSize.x - toolbarView.getWidth();
            } else {
                offsetOnY = ToolbarPosUtil.getNonOverlappingTopLeftPosition(context, tooltipRect, actionItemRect, screenSize);
                offsetOnX = DeviceInfo.dpToPx(context, TOOLBAR_PADDING_DPI);
            }
        }

        // The layout update is posted only when the target differs from the current top-left, so
        // unchanged positions cause no updateViewLayout call.
        if (offsetOnY != tooltipRect.top || offsetOnX != tooltipRect.left) {
            final int targetY = offsetOnY;
            final int targetX = offsetOnX;
            Utils.runOnUiThread(new Runnable() {
                public void run() {
                    toolbarLParams.y = targetY;
                    toolbarLParams.x = targetX;
                    wm.updateViewLayout(toolbarView, toolbarLParams);
                }
            });
        }
        this.actionItemRect = actionItemRect;
    }

    public Rect getTooltipBounds(){
        Rect tooltipRect = new Rect();
        toolbarView.getBoundsOnScreen(tooltipRect);
        return tooltipRect;
    }

    /**
     * Returns the stored Rect object itself; changes the caller makes to it also change what
     * setNonOverlappingRegion compares against.
     */
    public Rect getActionItemBounds(){
        return actionItemRect;
    }

    /**
     * Queried during init(), which runs inside the base constructor, so an implementation cannot
     * rely on fields assigned in the subclass constructor.
     */
    public abstract TOOL_BOX_ALIGNMENT getToolBoxAlignment() ;
    public abstract boolean isExpanded();

}
