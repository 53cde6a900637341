/*
 * Static helpers for the tutorial overlays: a view's screen bounds, applying a bundled font,
 * running work on the main thread, detecting TalkBack and switch access, and choosing an overlay
 * window type per API level and assistive-service state. It also checks overlay and accessibility
 * permission and dismisses the soft keyboard through the accessibility service. The window-type
 * helpers depend on the accessibility checks. closeKeyboard relies on runOnUiThread and on the
 * static lastKeyboardCloseTime, which only that method reads and writes.
 */
package com.lannotia.tutorials.utils;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import com.lannotia.core.accessibility.ScreenLayoutService;

import java.util.List;

/**
 * Utility class with helper methods
 */
public final class Utils {
    /**
     * Last keyboard close time
     */
    private static long lastKeyboardCloseTime = 0;



    /**
     * Builds the rect from getLocationOnScreen plus the current width and height, so a view not
     * yet laid out yields an empty rect at its location.
     */
    public static Rect getBoundsOnScreen(View view){
        Rect epicenter = new Rect();
        int[] loc = new int[2] ;

        view.getLocationOnScreen(loc);
        epicenter.set( loc[0],loc[1], loc[0]+view.getWidth(), loc[1]+view.getHeight());
        return  epicenter;
    }

    /**
     * Loads the typeface from the app's assets on every call.
     */
    public static void setFont(final Context context, final TextView textView) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Omnes_ATTW02.ttf");
        textView.setTypeface(typeface);
    }

    /**
     * style goes straight to setTypeface as a Typeface style constant.
     */
    public static void setFontWithStyle(final Context context, final TextView textView, int style) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Omnes_ATTW02.ttf");
        //Obviously, 1 refers to BOLD and 2 refers to ITALIC style, If you want to use BOLD ITALIC then use value 3 for parameter
        textView.setTypeface(typeface,style);
    }



    /**
     * Runs r synchronously when already on the main thread, otherwise posts it; callers off the
     * main thread cannot assume r has run when this returns.
     */
    public static void runOnUiThread(Runnable r) {

        if(Looper.myLooper()==Looper.getMainLooper())
        {
            r.run();
        }
        else
        {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(r);
        }

    }

    /**
     * Always posts, even from the main thread, so r runs no sooner than delayMilliSeconds later.
     */
    public static void runOnUiThreadWithDelay(Runnable r,int delayMilliSeconds){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(r, delayMilliSeconds);
    }

    /**
     * Check if talkback is enabled on device
     * @param context Context used to get the accessibility manager
     * @return true if accessibility and touch exploration are enabled
     */
    public static boolean isTalkBackEnabled(Context context) {
        // Counts as on only when accessibility and touch exploration are both enabled; the check
        // does not look at which service requested touch exploration.
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);

        boolean isAccessibilityEnabled = am.isEnabled();
        boolean isExploreByTouchEnabled = am.isTouchExplorationEnabled();

        return isAccessibilityEnabled && isExploreByTouchEnabled;
    }
    /**
     * Check if switch access is enabled on device
     * @param context Context used to read the settings
     * @return true if switch access is enabled
     */
    private static boolean isSwitchAccessEnabled(Context context) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        boolean isAccessibilityEnabled = am.isEnabled();
        String accessibilityService = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // A missing setting becomes an empty string so contains() below has something to search.
        if (accessibilityService == null) {
            accessibilityService = "";
        }
        int val = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        // Requires the global accessibility setting, the manager's enabled state, and a substring
        // match on the enabled-services list.
        return ((val > 0) && (isAccessibilityEnabled) && accessibilityService.contains("SwitchAccessService"));
    }

    /**
     * Check if talkback/switch access is enabled on device
     * @param context Context used to read the settings
     * @return true if either is enabled
     */
    public static boolean isSwitchAccessOrTalkBackEnabled(Context context) {
        return isSwitchAccessEnabled(context) || isTalkBackEnabled(context);
    }

    /**
     * Updates layout params for the recorder overlay window.
     */
    public static WindowManager.LayoutParams updateLayoutParamsForRecorder(WindowManager.LayoutParams params, Context context) {
        // Above API 25 (N_MR1) the type is TYPE_APPLICATION_OVERLAY; at API 25, or at any lower
        // level with no assistive service, it is TYPE_SYSTEM_ERROR; otherwise TYPE_PHONE.
        // FLAG_NOT_TOUCH_MODAL is added only for the application-overlay and phone types.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        } else if (!isSwitchAccessOrTalkBackEnabled(context) || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }
        return params;
    }

    /**
     * Differs from the recorder version below API 26: with TalkBack or switch access on, API 25
     * gets TYPE_PHONE and older levels TYPE_TOAST, while without them every older level gets
     * TYPE_SYSTEM_ERROR. For example API 25 with TalkBack on yields TYPE_PHONE here but
     * TYPE_SYSTEM_ERROR for the recorder.
     */
    public static WindowManager.LayoutParams updateLayoutParamsForDragableOverlay(WindowManager.LayoutParams params,Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        } else if (!isSwitchAccessOrTalkBackEnabled(context)) {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        } else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        return params;
    }

    /**
     * Update layout params for player background.
     * @param params params for window.
     * @param context Context in which its invoked.
     * @return updated Layout params
     */
    public static WindowManager.LayoutParams updateLayoutParamsForPlayerBg(WindowManager.LayoutParams params, Context context)
    {
        // Same window-type selection as updateLayoutParamsForDragableOverlay.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        } else if (!isSwitchAccessOrTalkBackEnabled(context)) {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        } else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        return params;
    }

    /**
     * Returns true if this app's service is enabled in Accessibility options
     */
    public static boolean isAccessibilityEnabled(Context context) {
        // Takes the first package of the calling UID, finds the installed accessibility service
        // from that package, and returns true if it is among the enabled visual-feedback services.
        // Otherwise it falls back to whether ScreenLayoutService has a live instance. It returns
        // false at once when the UID resolves to no package.
        boolean retVal = true;
        String[] allowedPkgs = context.getPackageManager().getPackagesForUid(Binder.getCallingUid());
        if (allowedPkgs != null && allowedPkgs.length > 0)
        {
            AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            List<AccessibilityServiceInfo> accessibilityInfos = accessibilityManager.getInstalledAccessibilityServiceList();

            // If no installed service matches, this stays null and equalsIgnoreCase(null) returns
            // false, so the loop below finds nothing and the instance check decides.
            String idToBeSearched = null;

            for(AccessibilityServiceInfo accessibilityServiceInfo : accessibilityInfos) {
                if (accessibilityServiceInfo.getResolveInfo().serviceInfo.packageName.compareTo(allowedPkgs[0]) == 0)
                {
                    idToBeSearched = accessibilityServiceInfo.getId();
                    break;
                }
            }

            // Only services registered with FEEDBACK_VISUAL are listed, so a service with another
            // feedback type is not found here.
            List<AccessibilityServiceInfo> enabledServices = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_VISUAL);

            for (AccessibilityServiceInfo enabledService : enabledServices)
            {
                if (enabledService.getId().equalsIgnoreCase(idToBeSearched))
                {
                    return retVal;
                }
            }

            return ScreenLayoutService.getInstance() != null;
        }

        return false;
    }

    public static boolean isOverlayEnabled(Context context)
    {
        // Settings.canDrawOverlays exists only from API 23 (M); earlier levels are treated as
        // always allowed.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * timeMS is supplied by the caller; Back is sent only when the keyboard is visible and more
     * than 7000 ms have passed since the last close. Example: last close at 2000 and timeMS 10000
     * gives 8000, so Back is sent and 10000 is stored; a later call with 15000 gives 5000 and does
     * nothing.
     */
    public static void closeKeyboard(final Context context, final long timeMS) {
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        ScreenLayoutService screenLayoutService = ScreenLayoutService.getInstance();
                        if (screenLayoutService != null && screenLayoutService.isKeyboardVisible()) {
                            if ((timeMS - lastKeyboardCloseTime) > 7000) {
                                screenLayoutService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
                                screenLayoutService.notifyKeyboardHidden();
                                lastKeyboardCloseTime = timeMS;
                            }
                        }
                    }
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
