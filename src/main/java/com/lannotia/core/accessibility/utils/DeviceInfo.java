/*
 * Reads device facts through Context: screen size with and without system bars, status bar height,
 * unit-to-pixel conversions, density and tablet or notch checks. It also looks up package data
 * such as the home app, launch activity, version and label.
 */
package com.lannotia.core.accessibility.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.lannotia.core.R;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.ScreenSizeUtil;

import java.util.List;

public final class DeviceInfo {
    /**
     * The cache is filled on the first getLauncherPackageName call and kept for the life of the
     * process.
     */
    static String launcherPackageName = null;

    public static int getScreenWidth(Context context) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // The result comes from ScreenSizeUtil; the window manager fetched above does not feed
        // into it.
        Point p = ScreenSizeUtil.getDeviceScreenSize(context);
        return p.x;
    }

    public static int getScreenHeight(Context context) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Point p = ScreenSizeUtil.getDeviceScreenSize(context);
        return p.y;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status bar dimension by name and returns 0 when that resource
        // does not exist.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @TargetApi(17)
    public static int getScreenWidthIncludingButtons(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        // getRealSize includes areas covered by system decorations, so the result can exceed the
        // size of the app's usable area.
        display.getRealSize(size);
        return size.x;
    }

    @TargetApi(17)
    public static int getScreenHeightIncludingButtons(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return size.y;
    }

    public static int dpToPx(Context context, int dp) {
        // The result is truncated, not rounded. Example: 3 dp at a density of 2.625 gives 7.875,
        // which becomes 7.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int ptToPx(Context context, int pt) {
        // One point is 1/72 inch, scaled by the display's horizontal dpi, with the same truncation
        // as dpToPx.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, pt, context.getResources().getDisplayMetrics());
    }


    public static int mmToPx(Context context, int mm) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm, context.getResources().getDisplayMetrics());
    }

    public static String getLauncherPackageName(Context context) {

        // After the first call the cached value is returned, so a later change of the default home
        // app is not seen.
        if (launcherPackageName == null) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            launcherPackageName = resolveInfo.activityInfo.packageName;
        }

        return launcherPackageName;
    }

    public static String getMainActivityFromPackageName(Context context, String pkgName) {

        PackageManager pm = context.getPackageManager();
        String activityName = "";

        // The package's launch intent is tried first. Otherwise MAIN activities in the package are
        // queried, first with default-only matching and then with MATCH_ALL. The first result is
        // used, and an empty string means nothing was found.
        Intent i = pm.getLaunchIntentForPackage(pkgName);
        if (i != null) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activityName = i.getComponent().getClassName();
        }
        else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setPackage(pkgName);
            List<ResolveInfo> infolist = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (infolist.size() > 0) {
                activityName = infolist.get(0).activityInfo.name;
            }
            else { 
                infolist = pm.queryIntentActivities(intent, PackageManager.MATCH_ALL);
                if (infolist.size() > 0) {
                    activityName = infolist.get(0).activityInfo.name;
                }
            }
        }

        return activityName;
    }

    public static String getVersionFromPackageName(Context context, String pkgName) {

        PackageInfo pInfo;
        try {
            pInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            ApLog.printStackTrace(e);
            return "";
        }

        if (pInfo == null)
            return "";

        if (pInfo.versionName == null)
            return "";

        return pInfo.versionName;
    }

    public static String getAppNameFromPackageName(Context context, String pkgName) {

        ApplicationInfo pInfo;
        try {
            pInfo = context.getPackageManager().getApplicationInfo(pkgName, 0);

        } catch (PackageManager.NameNotFoundException e) {
            ApLog.printStackTrace(e);
            return "";
        }

        if (pInfo == null) return "";

        // The label is the app's user-visible name.
        return context.getPackageManager().getApplicationLabel(pInfo).toString();
    }

    public static int getDensity(Context context) {

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // densityDpi is the display's dots per inch, an integer.
        return metrics.densityDpi;
    }


    public static boolean isTablet(Context context) {
        // The value comes from a boolean resource, so it follows whichever resource folder matches
        // the device configuration.
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public static boolean isNotchEnabled(Context context, WindowInsets rootWindowInsets) {
        if (rootWindowInsets == null)
            return false;

        // Null insets give false. Otherwise the result is true exactly when the stable top inset
        // is zero.
        return rootWindowInsets.getStableInsetTop() == 0;
    }

}
