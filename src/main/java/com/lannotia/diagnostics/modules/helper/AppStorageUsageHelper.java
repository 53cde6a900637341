/*
 * Collects storage sizes for third-party packages. getInstalledPackages lists them via "pm list
 * packages -3". getList then requests each package's sizes through the asynchronous
 * getPackageSizeInfo call. Each callback builds an entry, appends it to a synchronized view of the
 * result list and increments the static storageCount. getList polls that counter until it equals
 * the package count before returning. getTopStorageUsageList sorts that list largest first and
 * truncates it. storageCount is shared by all calls and reset at the start of getList.
 */
package com.lannotia.diagnostics.modules.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.modules.data.AppKind;
import com.lannotia.diagnostics.modules.data.AppStorageStatData;
import com.lannotia.diagnostics.modules.data.AppStorageUsageList;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppStorageUsageHelper {

    /**
     * Volatile so the polling thread sees increments made on callback threads; the increments
     * themselves run under the class lock.
     */
    static volatile int storageCount = 0;

    /**
     * Orders entries ascending by storage.totalSize; getTopStorageUsageList reverses it so the
     * largest come first.
     */
    static Comparator<AppStorageUsageList.AppStorageUsage> storageUsageComparator = new Comparator<AppStorageUsageList.AppStorageUsage>() {
        @Override
        public int compare(AppStorageUsageList.AppStorageUsage lhs, AppStorageUsageList.AppStorageUsage rhs) {
            return lhs.storage.totalSize < rhs.storage.totalSize ? -1 : (lhs.storage.totalSize > rhs.storage.totalSize) ? 1 : 0;
        }
    };

    private static String modifyData(String data) {
        try {
            if (data == null)
                return "";
            if (data.length() > 0) {
                data = data.replaceAll("&", "&amp;");
                data = data.replaceAll("<", "&lt;");
                data = data.replaceAll(">", "&gt;");
                data = data.replaceAll("\"", "&quot;");
            } else {
                data = "";
            }
            return data;
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
            try {
                return "";
            } catch (Exception e) {
                ApLog.printStackTrace(ex);
            }
            return "";
        }
    }

    /**
     * Sorts descending by total size and copies at most count entries; count 0 gives an empty
     * list.
     */
    public static AppStorageUsageList getTopStorageUsageList(Context context, int count) {
        AppStorageUsageList ordererList = new AppStorageUsageList();
        AppStorageUsageList appMemoryUsageList = getList(context);

        Collections.sort(appMemoryUsageList.apps, Collections.reverseOrder(storageUsageComparator));

        if (appMemoryUsageList.apps.size() > count) {
            ordererList.apps.addAll(appMemoryUsageList.apps.subList(0, count));
        } else {
            ordererList.apps.addAll(appMemoryUsageList.apps);
        }
        return ordererList;
    }

    /**
     * Lists packages from "pm list packages -3" and keeps the text after the first colon of each
     * line. A line without a colon is used whole because indexOf returns -1. An unknown package
     * is skipped; any other failure stops the loop and returns the packages read so far.
     */
    private static List<PackageInfo> getInstalledPackages(PackageManager pm) {
        List<PackageInfo> result = new ArrayList<>();
        BufferedReader in = null;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("pm list packages -3");
            in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                final String packageName = line.substring(line.indexOf(':') + 1);
                try {
                    final PackageInfo p2 = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS | PackageManager.GET_META_DATA);
                    result.add(p2);
                } catch (PackageManager.NameNotFoundException e) {
                    ApLog.printStackTrace(e);
                }
            }
            p.waitFor();
        } catch (Exception e) {
            ApLog.printStackTrace(e);
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (Exception ex) {
                ApLog.printStackTrace(ex);
            }
            if (p != null)
                p.destroy();
        }
        return result;
    }

    public static AppStorageUsageList getList(Context context) {
        storageCount = 0;
        PackageManager packageManager = context.getPackageManager();
        AppStorageUsageList appStorageUsageList = new AppStorageUsageList();

        // Callbacks may arrive on other threads, so appends go through this synchronized view. The
        // writes still land in appStorageUsageList.apps, which is what is returned.
        final List<AppStorageUsageList.AppStorageUsage> appList = Collections.synchronizedList(appStorageUsageList.apps);
        final List<PackageInfo> userPackages = Collections.synchronizedList(getInstalledPackages(packageManager));
        for (PackageInfo packageInfo : userPackages) {
            // Returns before the sizes are known; the results arrive later in onGetStatsCompleted.
            packageManager.getPackageSizeInfo(packageInfo.packageName, new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(PackageStats packageStats, boolean b) throws RemoteException {
                    AppStorageStatData stat = new AppStorageStatData();
                    stat.cacheSize = packageStats.cacheSize;
                    stat.codeSize = packageStats.codeSize;
                    stat.dataSize = packageStats.dataSize;
                    stat.externalDataSize = packageStats.externalDataSize;

                    stat.externalCodeSize = packageStats.externalCodeSize;
                    // Cache sizes are left out of the total. For example, code 10, data 5,
                    // external data 2 and external code 0 give 17.
                    stat.totalSize = stat.externalDataSize + stat.dataSize + stat.codeSize + stat.externalCodeSize;
                    stat.externalCacheSize = packageStats.externalCacheSize;
                    stat.externalMediaSize = packageStats.externalMediaSize;
                    stat.externalObbSize = packageStats.externalObbSize;
                    stat.userHandle = packageStats.userHandle;
                    stat.packageName = packageStats.packageName;

                    AppStorageUsageList.AppStorageUsage app = new AppStorageUsageList.AppStorageUsage();
                    app.packageName = stat.packageName;
                    app.storage = stat;
                    try {
                        ApplicationInfo info = packageManager.getApplicationInfo(app.packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                        app.name = packageManager.getApplicationLabel(info).toString();
                    } catch (PackageManager.NameNotFoundException ex) {
                        ApLog.printStackTrace(ex);
                        app.name = "";
                    }
                    // In this class fillUserApp marks every entry USER, so every entry that
                    // reaches this line is added.
                    if (fillUserApp(app, context)) {
                        appList.add(app);
                    }
                    // The counter is incremented after the add, so when the poll sees the full
                    // count, every entry is already in the list.
                    synchronized (AppStorageUsageHelper.class) {
                        storageCount++;
                    }
                }
            });
        }
        // wait until every size callback has arrived
        boolean interrupted = false;
        // Polls every 300 ms. With no packages listed, userPackages.size() is 0 and the loop is
        // skipped.
        while (storageCount < userPackages.size()) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ex) {
                ApLog.printStackTrace(ex);
                // An interrupt does not stop the wait. It is remembered and restored after the
                // loop so the caller still sees the interrupted status.
                interrupted = true;
            } catch (Exception ex) {
                ApLog.printStackTrace(ex);
            }
        }
        if (interrupted)
            Thread.currentThread().interrupt();
        return appStorageUsageList;
    }

    /**
     * Sets app_kind to USER and returns true; false is returned only if that assignment throws.
     */
    private static boolean fillUserApp(AppStorageUsageList.AppStorageUsage appStorageUsage, Context context) {
        try {
            appStorageUsage.app_kind = AppKind.USER.getValue();
            return true;
        } catch (Exception e) {
            ApLog.printStackTrace(e);
        }
        return false;
    }
}
