package com.lannotia.core.listeners;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.SparseArray;

import com.lannotia.core.logger.ApLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Watcher for package activities.
 *
 */
public class PackageWatcher extends BroadcastReceiver {

    /**
     * Keyed by hashCode(), so two watchers with equal hash codes replace each other, and
     * registering the same watcher twice keeps one entry.
     */
    private static SparseArray<IPackageWatcher> watchers = new SparseArray<IPackageWatcher>();
    /**
     * Filled by init and by ACTION_PACKAGE_ADDED. Entries are not removed when a package is fully
     * removed.
     */
    private static ConcurrentHashMap<String, PackageInfo> packageInfoMap = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, String> appNameMap = new ConcurrentHashMap<>();
    private static PackageInfo thisPackageInfo = null;
    private static ActivityManager activityManager = null;
    private static HashMap<String, Boolean> permissions = new HashMap<String, Boolean>();
    private static HashMap<String, PackageInfo> browsers = new HashMap<>();
    private static HashMap<String, PackageInfo> launchers = new HashMap<>();

    /**
     * register the package watcher.
     *
     * @param watcher the watcher for package
     */
    public static void registerPackageWatcher(IPackageWatcher watcher) {
        watchers.put(watcher.hashCode(), watcher);
    }

    /**
     * UnRegister the package watchers.
     *
     * @param watcher the watcher to remove
     */
    public static void unregisterPackageWatcher(IPackageWatcher watcher) {
        watchers.delete(watcher.hashCode());
    }

    public void packageAdded(int uid, String packageName) {
        for (int i = 0; i < watchers.size(); i++) {
            watchers.valueAt(i).packageAdded(uid, packageName);
        }
    }

    public void packageRemoved(int uid, String packageName) {
        for (int i = 0; i < watchers.size(); i++) {
            watchers.valueAt(i).packageRemoved(uid, packageName);
        }
    }

    /**
     * initialize the PackageWatcher.
     * @param context the application context
     */
    public static void init(Context context) {
        // GET_UNINSTALLED_PACKAGES also lists packages that were uninstalled but kept their data.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo info : packages) {
            try {
                packageInfoMap.put(info.packageName, info);
                // A failure here is caught per package, so the loop continues. The package stays
                // in packageInfoMap without an app name.
                appNameMap.put(info.packageName, context.getPackageManager().getApplicationLabel(info.applicationInfo).toString());
            } catch (Exception ex) {
                ApLog.printStackTrace(ex);
            }
        }
        try {
            thisPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            for (String permission : thisPackageInfo.requestedPermissions) {
                boolean granted = (context.getPackageManager().checkPermission(permission, thisPackageInfo.packageName) == PackageManager.PERMISSION_GRANTED);
                // Filled only here, so grants or revocations after init are not reflected.
                permissions.put(permission, granted);
            }
        } catch (PackageManager.NameNotFoundException ex) {
            ApLog.printStackTrace(ex);
        }

        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            // An http VIEW intent resolves to the apps that handle web links.
            browserIntent.setData(Uri.parse("http://google.com"));
            List<ResolveInfo> browserAppList = context.getPackageManager().queryIntentActivities(browserIntent, 0);
            for (ResolveInfo info1 : browserAppList) {
                // The value is null when the package was not cached above. Only the key is used,
                // by isBrowserApp.
                browsers.put(info1.activityInfo.packageName, packageInfoMap.get(info1.activityInfo.packageName));
            }
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
        }
        try {
            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            // MAIN with CATEGORY_HOME resolves to the home-screen apps.
            launchIntent.addCategory(Intent.CATEGORY_HOME);
            List<ResolveInfo> launcherAppList = context.getPackageManager().queryIntentActivities(launchIntent, 0);
            for (ResolveInfo info1 : launcherAppList) {
                launchers.put(info1.activityInfo.packageName, packageInfoMap.get(info1.activityInfo.packageName));
            }
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
        }
        // Set last. getPidForPackage and isProcessRunning throw NullPointerException until init
        // has run.
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * yes or no for permission.
     *
     * @param permission the permission value
     * @return the boolean value.
     */
    public static boolean isPermissionGranted(String permission) {
        // Permissions that this app did not request report false.
        return permissions.containsKey(permission) ? permissions.get(permission) : false;
    }

    /**
     * dispose all the package watchers.
     */
    public static void dispose() {
        // packageInfoMap is emptied but stays usable, so init or an ACTION_PACKAGE_ADDED broadcast
        // after dispose can fill it again. The name, permission, browser and launcher caches are kept.
        if (packageInfoMap != null) {
            packageInfoMap.clear();
            packageInfoMap = new ConcurrentHashMap<>();
        }
        if (watchers != null) {
            watchers.clear();
        }
    }

    /**
     * get the application name.
     *
     * @param packageName the package name of the app
     * @return tha application name
     */
    public static String getAppName(String packageName) {
        return appNameMap.containsKey(packageName) ? appNameMap.get(packageName) : "";
    }

    /**
     * method to receive the package activities.
     *
     * @param context the application context
     * @param intent  the intent for BroadcastReceiver method
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only package-added and fully-removed broadcasts are handled. Others are ignored.
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED)
                    || intent.getAction().equalsIgnoreCase(Intent.ACTION_PACKAGE_FULLY_REMOVED)) {
                if (intent.hasExtra(Intent.EXTRA_UID)) {
                    // -1 marks a missing or invalid UID, and such broadcasts are dropped.
                    int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);
                    // The data is a package: URI, whose scheme-specific part is the package name.
                    String packageName = intent.getData().getEncodedSchemeSpecificPart();

                    if (uid != -1) {
                        if (intent.getAction().equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED)) {
                            PackageInfo pkgInfo = null;
                            try {
                                pkgInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS | PackageManager.GET_UNINSTALLED_PACKAGES);
                            } catch (PackageManager.NameNotFoundException e) {
                                ApLog.printStackTrace(e);
                            }
                            if (pkgInfo != null) {
                                packageInfoMap.put(packageName, pkgInfo);
                                appNameMap.put(packageName, context.getPackageManager().getApplicationLabel(pkgInfo.applicationInfo).toString());

                            }
                            // Watchers are notified even if the lookup above failed and nothing
                            // was cached.
                            packageAdded(uid, packageName);
                        }

                        if (intent.getAction().equalsIgnoreCase(Intent.ACTION_PACKAGE_FULLY_REMOVED)) {
                            packageRemoved(uid, packageName);
                        }
                    }
                }
            }
        }
    }

    /**
     * get the package name.
     *
     * @param appName the appName for the packageName
     * @return the package name
     */
    public static String getPackageName(String appName) {
        // The loop compares case-insensitively. When
        // several packages share a label, which key is returned depends on map iteration order.
        if (appName != null) {
            for (Map.Entry<String, String> entry : appNameMap.entrySet()) {
                if (entry.getValue().equalsIgnoreCase(appName)) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    /**
     * is a browser application.
     * @param packageName the name of the package
     * @return boolean is browser or not
     */
    public static boolean isBrowserApp(String packageName){
        return browsers.containsKey(packageName);
    }

    /**
     * is a launcher application.
     * @param packageName the name of the package
     * @return boolean is launcher app or not
     */
    public static boolean isLauncherApp(String packageName){
        return launchers.containsKey(packageName);
    }

    /**
     * get the package info for this service app
     * @return the package info.
     */
    public static PackageInfo getMyPackageInfo() {
        return thisPackageInfo;
    }

    /**
     * get the pid for the package name.
     * @param PackageName the name of the package
     * @return the pid value.
     */
    public static int getPidForPackage(String PackageName) {
        // 0 means no running process lists the package.
        int pid = 0;
        List<ActivityManager.RunningAppProcessInfo> pids = activityManager.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo process: pids){
            // A process can host several packages. The first process whose pkgList contains the
            // name wins.
            for(String pkg:process.pkgList){
                if(pkg.equalsIgnoreCase(PackageName)){
                    pid = process.pid;
                    return pid;
                }
            }
        }
        return pid;
    }

    /**
     * verify a given process id is still running..
     * @param pid process id
     * @return boolean running or not
     */
    public static boolean isProcessRunning(int pid){
        boolean isRunning = false;
        List<ActivityManager.RunningAppProcessInfo> pids = activityManager.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo process: pids){
            if(process.pid == pid){
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}
