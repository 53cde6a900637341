package com.lannotia.tutorials.utils;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

import com.lannotia.core.accessibility.utils.DeviceInfo;
import com.lannotia.core.utils.ScreenSizeUtil;

/**
 * Static helpers returning a window y offset for the toolbar relative to an action item, all in
 * screen pixels.
 */
public class ToolbarPosUtil {

    private static final int TOOLBAR_PADDING_DPI = 5;

    public static int getTopPriorityOffset(Context context, Rect tooltipRect, Rect actionItemRect, Point screenSize) {
        int offsetOnY;
        int padding = DeviceInfo.dpToPx(context, TOOLBAR_PADDING_DPI);
        int nextBtnHeight = DeviceInfo.dpToPx(context, 65);

        // 1.check if there is room for the tooltip above the call to action item.
        // 2.check if call to action item coovers full screen.
        // 3.otherwise put the tooltip below the call to action item.
        if (actionItemRect.top > (tooltipRect.height() + padding + DeviceInfo.getStatusBarHeight(context))) {
            offsetOnY = DeviceInfo.getStatusBarHeight(context);
        } else if (doesItCoversFullScreen(context, actionItemRect, 0)) {
            offsetOnY = DeviceInfo.getStatusBarHeight(context);
        } else {
            // Calculate the top edge of tooltip and this should be below action item.
            offsetOnY = Math.min(screenSize.y - tooltipRect.height() - nextBtnHeight - padding, actionItemRect.bottom + padding + nextBtnHeight + padding);
            // Check if tooltip is still overlapping with actionItem or not.
            if(offsetOnY < actionItemRect.bottom){
                offsetOnY = DeviceInfo.getStatusBarHeight(context);
            }
        }
        return offsetOnY;
    }

    /**
     * Moves the tooltip to just under the status bar when a same-height tooltip there would miss
     * the item; otherwise keeps its current top.
     */
    public static int getNonOverlappingTopPosition(Context context, Rect tooltipRect, Rect actionItemRect, Point screenSize) {
        int offsetOnY;
        offsetOnY = tooltipRect.top;
        int statusBarHeight = DeviceInfo.getStatusBarHeight(context);
        int rectBottomEdge = statusBarHeight + tooltipRect.height();
        Rect newTooltipRect = new Rect(tooltipRect.left, statusBarHeight , tooltipRect.right, rectBottomEdge);
        // Move to the top when that position doesn't overlap the action item.
        if (!newTooltipRect.intersect(actionItemRect)) {
            if (tooltipRect.top != statusBarHeight) {
                offsetOnY = DeviceInfo.getStatusBarHeight(context);
            }
        }
        return offsetOnY;
    }

    protected static int getCenterPriorityOffset(Context context, Rect tooltipRect, Rect actionItemRect, Point screenSize) {
        int offsetOnY  = 0;
        // Here padding includes the tooltip height, so the room test needs roughly twice the
        // tooltip height above the item.
        int padding = DeviceInfo.dpToPx(context, TOOLBAR_PADDING_DPI) + tooltipRect.height();
        int centreTopHeight = (screenSize.y - tooltipRect.height()) >> 1;
        int positionWRTOthers = getNonOverlappingCenterPosition(context, tooltipRect, actionItemRect, screenSize);
        // 1.check if given position is different than default then keep it
        // 2.check if there is room above the call to action item.
        // 3.check if call to action item coovers full screen.
        // 4.otherwise put the tooltip above the call to action item, not higher than center.
        if (positionWRTOthers != tooltipRect.top) {
            offsetOnY = positionWRTOthers;
        } else if (actionItemRect.top > (tooltipRect.height() + padding + DeviceInfo.getStatusBarHeight(context))) {
            offsetOnY = Math.min(screenSize.y - tooltipRect.height() - padding, actionItemRect.bottom + padding);
        } else if (doesItCoversFullScreen(context, actionItemRect, tooltipRect.height() * 4)) {
            offsetOnY = (screenSize.y - tooltipRect.height()) >> 1;
        } else {
            offsetOnY = Math.max(centreTopHeight, actionItemRect.top - tooltipRect.height() - padding);
        }
        return offsetOnY;
    }

    /**
     * True when the item reaches within padding plus nextBtnHeight of the top and within padding
     * of the bottom of the device screen.
     */
    private static boolean doesItCoversFullScreen(Context context, Rect actionItemRect, int nextBtnHeight) {
        int padding = DeviceInfo.dpToPx(context, TOOLBAR_PADDING_DPI);
        int screenHeigh = ScreenSizeUtil.getDeviceScreenSize(context).y;
        boolean isFullscreen = false;

        if (actionItemRect.top <= padding + nextBtnHeight && actionItemRect.bottom >= screenHeigh - padding) {
            isFullscreen = true;
        }
        return isFullscreen;
    }

    protected static int getDefaultPriorityOffset(Context context, Rect tooltipRect, Rect actionItemRect, Point screenSize) {
        int offsetOnY;
        int padding = DeviceInfo.dpToPx(context, TOOLBAR_PADDING_DPI);
        // Item in the upper half: the tooltip goes below it, clamped to stay on screen. Lower
        // half: it goes above, clamped at 0. Example with 800 px screen, 100 px tooltip, 5 px
        // padding: item bottom 300 gives 305, item top 600 gives 495.
        if (actionItemRect.centerY() < (screenSize.y / 2)) {
            offsetOnY = Math.min(screenSize.y - tooltipRect.height(), actionItemRect.bottom + padding);
        } else {
            offsetOnY = Math.max(0, actionItemRect.top - tooltipRect.height() - padding);
        }
        return offsetOnY;
    }

    /**
     * Tries in order: just below the item if the whole tooltip fits above the screen bottom, then
     * above it with a gap of four tooltip heights, then the vertical centre if that is clear.
     * Otherwise it keeps the starting value. Example: 800 px screen, 100 px tooltip, item bottom
     * 500, 5 px padding gives 505.
     */
    public static int getNonOverlappingCenterPosition(Context context, Rect tooltipRect, Rect actionItemRect, Point screenSize) {

        int padding = DeviceInfo.dpToPx(context, TOOLBAR_PADDING_DPI) + tooltipRect.height();

        int centreTopBottomHeight  = actionItemRect.bottom + DeviceInfo.dpToPx(context, TOOLBAR_PADDING_DPI);
        int centreTopTopHeight  = actionItemRect.top - DeviceInfo.dpToPx(context, TOOLBAR_PADDING_DPI) - (tooltipRect.height() * 4);
        int centreTopHeight = (screenSize.y - tooltipRect.height()) >> 1;
        int  offsetOnY  = 0;

        // This case where TooTip coordinates are invalid, so default to center top.
        if(tooltipRect.top <= 0){
            offsetOnY = centreTopHeight;
        } else {
            offsetOnY = tooltipRect.top; // Default value is same tooltip position.
        }

        //First check if we have room below the actionItem, if so place Tooltip below it
        if (tooltipRect.height() + centreTopBottomHeight < screenSize.y) {
            offsetOnY = centreTopBottomHeight;
        }
        //Now check if we have area above the call to action item
        else if (centreTopTopHeight > 0) {
            offsetOnY = centreTopTopHeight;
        }
        // Otherwise place it on center top if that doesn't overlap the call to action item
        else {
            int rectBottomEdge = centreTopHeight + tooltipRect.height();
            Rect newTooltipRect = new Rect(tooltipRect.left, centreTopHeight , tooltipRect.right, rectBottomEdge);
            if (!newTooltipRect.intersect(actionItemRect)) {
                if (tooltipRect.top != centreTopHeight) {
                    offsetOnY = centreTopHeight;
                }
            }
        }
        return offsetOnY;
    }

    /**
     * The test rectangle spans from the status bar down to status bar height plus
     * the tooltip height.
     */
    public static int getNonOverlappingTopLeftPosition(Context context, Rect tooltipRect, Rect actionItemRect, Point mDeviceSize) {
        int offsetOnY;
        offsetOnY = tooltipRect.top;
        int statusBarHeight = DeviceInfo.getStatusBarHeight(context);
        int rectBottomEdge = statusBarHeight + tooltipRect.height();
        Rect newTooltipRect = new Rect(tooltipRect.left, statusBarHeight , tooltipRect.right, rectBottomEdge);
        // Move to the top when that position doesn't overlap the action item.
        if (!newTooltipRect.intersect(actionItemRect)) {
            if (tooltipRect.top != statusBarHeight) {
                offsetOnY = statusBarHeight;
            }
        }
        return offsetOnY;
    }

}
