/*
 * Builds a list of installed packages with a usage flag and storage sizes.
 * getAllAppsWithUnusedAppFlag first calls getAllAppsDetailsWithUnusedflag. That method reads
 * package names from a shell command, merges usage statistics for the chosen window and keeps apps
 * of the requested kind via fillDetailsIfInstalled. Sizes then come either synchronously from
 * StorageStatsManager on Android O and later, or from asynchronous PackageManager callbacks
 * handled by PackageStatsObserver. The static appFrequencyList is shared between the caller and
 * those callbacks, so it must hold the current list before any size request is made, and each call
 * replaces it.
 */
package com.lannotia.diagnostics.modules.helper.storate;

import android.annotation.TargetApi;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.RemoteException;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.ArrayMap;

import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.modules.data.AppFrequencyList;
import com.lannotia.diagnostics.modules.data.AppFrequencyList.AppFrequency;
import com.lannotia.diagnostics.modules.data.AppKind;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class AppsDetailsHelper {

    /**
     * Set by each call to getAllAppsWithUnusedAppFlag and read by
     * PackageStatsObserver.onGetStatsCompleted to find the entry that matches each size callback.
     */
    private static AppFrequencyList appFrequencyList;

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("M-d-yyyy HH:mm:ss");

    public static AppFrequencyList getAllAppsWithUnusedAppFlag(Context ctx, int unusedDays, AppKind appKind) {
        // Assigned to the static field rather than a local because the observer callbacks below
        // look apps up through it.
        appFrequencyList = AppsDetailsHelper.getAllAppsDetailsWithUnusedflag(ctx, unusedDays,appKind);
        PackageManager pm = ctx.getPackageManager();
        // From O on, sizes are queried per app directly; earlier releases use the callback-based
        // getPackageSizeInfo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            calculateAppSizeUsingStorageStates(appFrequencyList,ctx);
        }else {
            // The observer is told how many callbacks to expect, so startWait knows when every
            // request has been answered.
            PackageStatsObserver mStatsObserver = new PackageStatsObserver(appFrequencyList.apps.size());
            for(AppFrequency appFrequency :  appFrequencyList.apps) {
                pm.getPackageSizeInfo(appFrequency.packageName, mStatsObserver);
            }
            // With no apps no callback ever fires, so waiting would block forever; the total then
            // stays 0.
            if(appFrequencyList.apps.size() > 0) {
                mStatsObserver.startWait();
            }
            // Sum of code plus data bytes over all callbacks received.
            appFrequencyList.size = mStatsObserver.totalSize.get();
        }
        return appFrequencyList;
    }

    /**
     * Fills appSize for each entry in place; a null or empty list leaves nothing to do.
     */
    private static void calculateAppSizeUsingStorageStates(AppFrequencyList appFrequencyList_, Context ctx_) {
        if(appFrequencyList_ == null || appFrequencyList_.apps == null || appFrequencyList_.apps.size() == 0) {
            return;
        }
        for(AppFrequency appFrequency : appFrequencyList_.apps) {
             appFrequency.appSize = getAppSizeUsingStorageStates(appFrequency.packageName, ctx_);
        }
    }
    /**
     * Sums app bytes and data bytes for one package, taking for each the largest value reported
     * across all storage volumes. For example, if volume A reports 10 app and 5 data bytes and
     * volume B reports 3 and 20, the result is max 10 plus max 20, which is 30. Any exception or
     * error, including a failed reflection lookup, is logged, and the value reached so far is
     * returned, or 0 if there is none.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static long getAppSizeUsingStorageStates(String packageName, Context context)
    {
        long appBytes = 0, dataBytes = 0, appSize = 0;
        try {
            StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService("storagestats");
            StorageManager storageManager = (StorageManager) context.getSystemService("storage");

            UserHandle user = android.os.Process.myUserHandle();
            StorageVolume[] storageVolumes = storageManager.getVolumeList();
            for (StorageVolume storageVolume : storageVolumes){
                String uuidStr = storageVolume.getUuid();
                // The default-volume UUID is read from a StorageManager static field by
                // reflection; volumes without their own UUID string map to it.
                UUID defaultUuid = (UUID) StorageManager.class.getDeclaredField("UUID_DEFAULT").get( null );
                UUID uuid = uuidStr == null ? defaultUuid : UUID.fromString(uuidStr);
                // A volume is skipped when no UUID could be determined for it.
                if(uuid == null) continue;
                StorageStats storageStats = storageStatsManager.queryStatsForPackage(uuid, packageName, user);
                appBytes = Math.max(appBytes, storageStats.getAppBytes());
                dataBytes = Math.max(dataBytes, storageStats.getDataBytes());
                // Recomputed on each pass so it always reflects the running maxima.
                appSize = appBytes + dataBytes;

            }
        } catch (Exception e) {
            ApLog.printStackTrace(e);
        } catch (Error e) {
            ApLog.printStackTrace(e);
        }
        return appSize;

    }

    /**
     * Returns every listed package of the requested kind except this app itself. isLessFrequent is
     * set only for apps that were neither used within the last unused days nor installed within
     * them. For example, with unused = 30, an app installed 90 days ago and last used 40 days ago
     * is marked; one installed 10 days ago and never used is listed but not marked.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static AppFrequencyList getAllAppsDetailsWithUnusedflag(Context ctx, int unused, AppKind myKind) {
        Calendar calendar = Calendar.getInstance();
        long endTime = calendar.getTimeInMillis();
        // subtract unused days
        calendar.add(Calendar.DATE, unused * -1);
        // startTime lies exactly unused days before endTime, and the same value is the cutoff for
        // both usage and install time below.
        long startTime = calendar.getTimeInMillis();

        AppFrequencyList allAppList = new AppFrequencyList();

        UsageStatsManager statsManager =
                (UsageStatsManager) ctx.getSystemService
                        (Context.USAGE_STATS_SERVICE);
        // Daily buckets can yield several entries per package across the window.
        List<UsageStats> stats =
                statsManager.queryUsageStats(UsageStatsManager
                                .INTERVAL_DAILY,
                        startTime, endTime);

        ArrayMap<String, UsageStats> statsMap =
                new ArrayMap<>();
        int statCount = stats.size();
        for (int i = 0; i < statCount; i++) {
            UsageStats pkgStats = stats.get(i);
            // The app's own package is left out of the usage map here and, below, out of the
            // result.
            if (ctx.getApplicationContext().getPackageName().equalsIgnoreCase(pkgStats.getPackageName())) continue;
            UsageStats existingStats = statsMap.get(pkgStats.getPackageName());

            if (existingStats == null) {
                statsMap.put(pkgStats.mPackageName, pkgStats);
            } else {
                // Later buckets for the same package are merged into the first entry, so the map
                // holds one combined record per package.
                existingStats.add(pkgStats);
            }
        }

        List<PackageInfo> allapps = getInstalledPackages(ctx.getPackageManager());

        for (PackageInfo packageInfo : allapps) {

            AppFrequency app = new AppFrequency();
            boolean isFrequentlyUsed = false;
            if (statsMap.containsKey(packageInfo.packageName)) {

                UsageStats useapp = statsMap.get(packageInfo.packageName);
                // An app counts as used when its merged last-use timestamp falls inside the
                // window; the rule of more than 5 launches applies only when startTime is zero.
                if (startTime != 0l && useapp.getLastTimeStamp() >= startTime) {
                    isFrequentlyUsed = true;
                } else if (startTime == 0l && useapp.mLaunchCount > 5) {
                    isFrequentlyUsed = true;
                }

            }

            // app is not frequently used
            if (!isFrequentlyUsed) {
                if(ctx.getApplicationContext().getPackageName().equalsIgnoreCase(packageInfo.packageName)) continue;
                // Apps absent from the usage stats or last used before the window land here.
                if (packageInfo.firstInstallTime < startTime) {
                    // if app is not frequently used, and install time is
                    // older than unused days specified, then mark it as unused app
                    app.lastInstalled = packageInfo.firstInstallTime;
                    app.packageName = packageInfo.packageName;
                    // fillDetailsIfInstalled sets the name and kind, and it returns false for
                    // packages of another kind or ones no longer installed, which keeps them out
                    // of the list.
                    if (fillDetailsIfInstalled(app, ctx,myKind)) {
                        app.isLessFrequent = true;
                        allAppList.apps.add(app);
                    }
                } else {
                    // if app is not frequently used, and app is install
                    // after unused days
                    app.lastInstalled = packageInfo.firstInstallTime;
                    app.packageName = packageInfo.packageName;
                    if (fillDetailsIfInstalled(app, ctx,myKind)) {
                        app.isLessFrequent = false;
                        allAppList.apps.add(app);
                    }
                }
            } else {
                // if app is frequently used
                if(ctx.getApplicationContext().getPackageName().equalsIgnoreCase(packageInfo.packageName)) continue;
                app.lastInstalled = packageInfo.firstInstallTime;
                app.packageName = packageInfo.packageName;
                if (fillDetailsIfInstalled(app, ctx,myKind)) {
                    app.isLessFrequent = false;
                    allAppList.apps.add(app);
                }
            }

        }
        return allAppList;

    }
    /**
     * Fills the app's label and kind, SYSTEM when FLAG_SYSTEM is set and USER otherwise, and
     * reports whether that kind matches the requested one. ANY accepts both kinds, and any other
     * requested value rejects the app. A package that can no longer be looked up is logged and
     * rejected.
     */
    private static boolean fillDetailsIfInstalled(AppFrequency app, Context ctx, AppKind appKind) {
        try {

            ApplicationInfo info = ctx.getPackageManager()
                    .getApplicationInfo
                            (app.packageName,
                                    PackageManager.GET_META_DATA);

            app.name = ctx.getPackageManager()
                    .getApplicationLabel(info).toString();

            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0){
                app.app_kind = AppKind.SYSTEM.getValue();
            }
            else{
                app.app_kind = AppKind.USER.getValue();
            }

            switch (appKind){
                case USER:{
                    return app.app_kind == AppKind.USER.getValue().intValue();
                }
                case SYSTEM:{
                    return app.app_kind == AppKind.SYSTEM.getValue().intValue();
                }
                case ANY:{
                    return true;
                }
                default:
                    return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            ApLog.printStackTrace(e);
            return false;
        }
    }

    /**
     * A package whose lookup fails is skipped. Any other exception ends the loop, and the
     * packages collected so far are still returned.
     */
    private static List<PackageInfo> getInstalledPackages(PackageManager pManager) {
        List<PackageInfo> installedPackages = new ArrayList<PackageInfo>();
        BufferedReader br = null;
        Process p = null;

        try {
            // The package list comes from a shell command rather than the PackageManager API; its
            // standard output is read line by line below.
            p = Runtime.getRuntime().exec("pm list packages -3");

            String line = "";
            br = new BufferedReader(new InputStreamReader
                    (p.getInputStream()));
            while ((line = br.readLine()) != null) {
                // package:com.mxtech.videoplayer.ad
                String packageStr = line.substring(line
                        .indexOf(':') + 1);
                try {
                    PackageInfo info = pManager.getPackageInfo
                            (packageStr, 
                                    PackageManager.GET_PERMISSIONS |
                                            PackageManager.GET_META_DATA);
                    installedPackages.add(info);
                } catch (PackageManager.NameNotFoundException e) {
                    ApLog.printStackTrace(e);
                }
            }
            // Waits for the process to exit only after its output has been fully read.
            p.waitFor();
        } catch (Exception e) {
            ApLog.printStackTrace(e);
        } finally {

            // Closing the reader and destroying the process happen on every exit path, so no child
            // process is left running if reading throws.
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {
                ApLog.printStackTrace(e);
            }
            if (p != null) {
                p.destroy();
            }

        }

        return installedPackages;
    }

    /**
     * Orders entries by ascending first-install time: 1000 sorts before 2000, and equal times
     * compare as 0.
     */
    static Comparator<AppFrequency> freqComparator = new Comparator<AppFrequency>() {
        public int compare(AppFrequency arg0, AppFrequency arg1) {
            return arg0.lastInstalled < arg1.lastInstalled ? -1
                    : arg0.lastInstalled > arg1.lastInstalled ? 1 : 0;
        }
    };


    /**
     * Receives one asynchronous size callback per requested package and lets the requesting thread
     * block until the expected count has arrived.
     */
    private static class PackageStatsObserver extends IPackageStatsObserver.Stub {
        public AtomicInteger noOfApps = new AtomicInteger(0);
        public AtomicInteger counter = new AtomicInteger(0);
        /**
         * Holds only the size from the most recent callback; the running sum is kept in totalSize.
         */
        public AtomicLong appSize = new AtomicLong(0);
        public AtomicLong totalSize = new AtomicLong(0);
        public final Object syncObject = new Object();

        PackageStatsObserver(int _noOfApps) {
            noOfApps.set(_noOfApps);
        }

        /**
         * The count is rechecked under the lock, so if every callback finishes before this call it
         * returns at once, and a spurious wakeup just waits again.
         */
        public void startWait() {
            synchronized (syncObject) {
                try {
                    // Waits until every callback has arrived. If interrupted, the caller goes on
                    // with whatever totals have arrived by then.
                    while (counter.get() < noOfApps.get()) {
                        syncObject.wait();
                    }
                } catch (InterruptedException e) {
                    ApLog.printStackTrace(e);
                }
            }
        }

        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {

            // Counted whether or not succeeded is true, so a failed query still moves the wait
            // toward completion.
            counter.getAndIncrement();
            appSize.set(pStats.dataSize + pStats.codeSize);
            if (appFrequencyList != null) {
                // Matches by package name and stops at the first hit; a callback for a package not
                // in the list only adds to the total.
                for (AppFrequency app : appFrequencyList.apps) {
                    if (app.packageName.equals(pStats.packageName)) {
                        app.appSize = appSize.get();
                        break;
                    }
                }
            }
            totalSize.getAndAdd( pStats.dataSize + pStats.codeSize );
            // Only the callback that brings the count to noOfApps wakes the thread blocked in
            // startWait.
            if (counter.get() == noOfApps.get()) {
                synchronized (syncObject) {
                    syncObject.notify();
                }
            }
        }
    }

}
