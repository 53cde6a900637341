package com.dortatix.framework.services.device.helpers.utils;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import logging.LogFormatter;

/** Installed and running applications, and the system screens about one of them. */
public class ApplicationUtils {

    /** Closes notification shades and other system dialogs over the screen. */
    public static void CloseSystemDialogs(Context context) {
        try {
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[ApplicationUtils] (CloseSystemDialogs) Exception: " + e));
        }
    }

    /** An intent that starts the given activity from any context. */
    public static Intent GetActivityIntent(ComponentName component) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(component);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static List<ApplicationInfo> GetInstalledApps(Context context, int flags) {
        return context.getPackageManager().getInstalledApplications(flags);
    }

    /** Package name to true for each process running now. */
    public static HashMap<String, Boolean> GetCurrentRunningApps(Context context) {
        HashMap<String, Boolean> running = new HashMap<>();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pkgList != null) {
                    for (String packageName : process.pkgList) {
                        running.put(packageName, true);
                    }
                }
            }
        }
        return running;
    }

    /** Package name to the time it was last used, over the last week (needs usage access). */
    public static HashMap<String, Long> GetLastUsedApplications(Context context) {
        HashMap<String, Long> lastUsed = new HashMap<>();
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (manager != null) {
            long now = System.currentTimeMillis();
            List<UsageStats> stats = manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - TimeUnit.DAYS.toMillis(7), now);
            if (stats != null) {
                for (UsageStats stat : stats) {
                    Long known = lastUsed.get(stat.getPackageName());
                    if (known == null || known < stat.getLastTimeUsed()) {
                        lastUsed.put(stat.getPackageName(), stat.getLastTimeUsed());
                    }
                }
            }
        }
        return lastUsed;
    }

    /** PackageName, Label, IsSystem, IsRunning, LastUsed and InstallTime of an application. */
    public static JSONObject GetApplicationBaseJson(Context context, ApplicationInfo appInfo,
                                                    HashMap<String, Boolean> runningApps, HashMap<String, Long> lastUsedApps) {
        JSONObject json = new JSONObject();
        PackageManager pm = context.getPackageManager();
        try {
            json.put("PackageName", appInfo.packageName);
            json.put("Label", String.valueOf(pm.getApplicationLabel(appInfo)));
            json.put("IsSystem", (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
            json.put("IsRunning", runningApps.containsKey(appInfo.packageName));
            Long lastUsed = lastUsedApps.get(appInfo.packageName);
            json.put("LastUsed", lastUsed == null ? 0 : lastUsed);
            PackageInfo packageInfo = pm.getPackageInfo(appInfo.packageName, 0);
            json.put("InstallTime", packageInfo.firstInstallTime);
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            Log.e("mce", LogFormatter.format("[ApplicationUtils] (GetApplicationBaseJson) Exception: " + e));
        }
        return json;
    }

    /** Opens the system details screen of the package; false when it is not installed or cannot be shown. */
    public static boolean StartAppDetailsScreen(Context context, String packageName) {
        if (!isInstalled(context, packageName)) {
            return false;
        }
        return start(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)));
    }

    /** Opens the system screen asking the user to uninstall the package; false when it is not installed. */
    public static boolean StartAppUninstallationScreen(Context context, String packageName) {
        if (!isInstalled(context, packageName)) {
            return false;
        }
        return start(context, new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null)));
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean start(Context context, Intent intent) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[ApplicationUtils] (start) Exception: " + e));
            return false;
        }
    }
}
