/*
 * Finds apps that have gone unused over a window of days, and can uninstall them. It merges
 * UsageStatsManager daily stats per package and checks them against the third-party package list
 * from the pm shell command or against background processes. Results are then filtered by system
 * or user kind. Public finders build an AppFrequencyList, and the count overloads sort it newest
 * install first and keep the first count entries. The size and uninstall paths issue asynchronous
 * PackageManager calls and block on an observer whose counter must reach the number of calls
 * issued, so each deletion is registered with incrementNoOfApps before deletePackage is called.
 */
package com.lannotia.diagnostics.modules.helper;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.modules.data.AppFrequencyList;
import com.lannotia.diagnostics.modules.data.AppKind;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Every method is static and the only shared state is the formatter and the comparator, so callers
 * need no instance.
 */
public class AppFrequencyHelper {
  private static final SimpleDateFormat dateFormat =
      new SimpleDateFormat("M-d-yyyy HH:mm:ss");

  /**
   * Returns at most count background apps from the overload below, sorted by reverseOrder of
   * freqComparator so the most recently installed come first; e.g. install times 100, 300, 200
   * with count 2 give 300 then 200. A count of zero yields an empty list, and a count above the
   * size returns all of them.
   */
  public static AppFrequencyList getUnusedRunningApps(
      Context context,
      int forDays,
      int count,
      AppKind appKind) {
    AppFrequencyList ordererList = new AppFrequencyList();
    AppFrequencyList appFreqList = getUnusedRunningApps(context, forDays, appKind);
    Collections.sort(appFreqList.apps, Collections.reverseOrder(freqComparator));
    if (appFreqList.apps.size() > count) {
      ordererList.apps.addAll(appFreqList.apps.subList(0, count));
    } else {
      ordererList.apps.addAll(appFreqList.apps);
    }
    return ordererList;
  }

  /**
   * Get the list of applications that are running in the background but not used for the last X days.
   */
  public static AppFrequencyList getUnusedRunningApps(
      Context context,
      int forDays,
      AppKind appKind) {
    AppFrequencyList unusedPackages = new AppFrequencyList();

    // We get usage stats from,startTime,toTime
    UsageStatsManager usm = (UsageStatsManager) context.getSystemService("usagestats");
    // The window runs from forDays calendar days before now up to now; forDays 10 starts exactly
    // ten days before the current instant.
    Calendar calendar = Calendar.getInstance();
    long endTime = calendar.getTimeInMillis();
    calendar.add(Calendar.DATE, forDays * -1);
    long startTime = calendar.getTimeInMillis();

    // Any package that appears in these aggregated stats counts as used in the window, so only
    // packages absent from this map are reported.
    Map<String, UsageStats> usageStatsMap =
        usm.queryAndAggregateUsageStats(startTime, endTime);

    // DEBUG ONLY
    Iterator<String> keyIter = usageStatsMap.keySet().iterator();
    while (keyIter.hasNext()) {
      UsageStats key = usageStatsMap.get(keyIter.next());
      dateFormat.format(new Date(key.getLastTimeUsed()));
    }

    // app on background
    try {
      // Background processes keyed by package name, with the application label as value; see
      // listBackGroundProcess.
      HashMap<String, String> batteryUsers = listBackGroundProcess(context);
      Iterator<String>  batteryUsersPkgs = batteryUsers.keySet().iterator();
      while(batteryUsersPkgs.hasNext()) {
        String batteryPkg = batteryUsersPkgs.next();
        if (!usageStatsMap.containsKey(batteryPkg)) {
          AppFrequencyList.AppFrequency appFrequency = new AppFrequencyList.AppFrequency();
          appFrequency.packageName = batteryPkg;
          // The install time feeds the freqComparator ordering. A package that cannot be found
          // throws here, and the catch below ends the scan, returning the entries gathered so far.
          PackageInfo pckgInfo = context.getPackageManager().getPackageInfo(batteryPkg, 0);
          appFrequency.lastInstalled = pckgInfo.firstInstallTime;
          // Sets label and kind, and keeps the entry only when it matches appKind.
          if (fillDetailsIfInstalled(appFrequency, context, appKind)) {
            unusedPackages.apps.add(appFrequency);
          }
        }
      }
    } catch (Exception e) {
      ApLog.printStackTrace(e);
    }

    return unusedPackages;
  }

  /**
   * Same trimming as the background overload, applied to installed apps that have been idle over
   * forDays.
   */
  public static AppFrequencyList getLessFrequentApps(
      Context context,
      int forDays,
      int count,
      AppKind appKind) {
    AppFrequencyList ordererList = new AppFrequencyList();
    AppFrequencyList appFreqList = getLessFrequentApps(context, forDays, appKind);
    Collections.sort(appFreqList.apps, Collections.reverseOrder(freqComparator));
    if (appFreqList.apps.size() > count) {
      ordererList.apps.addAll(appFreqList.apps.subList(0, count));
    } else {
      ordererList.apps.addAll(appFreqList.apps);
    }
    return ordererList;
  }

  /**
   * Get the applications which were not used in some no. of days
   * e.g called by using appFrequency.getLessfrequentApps(context,10);
   * means getting the apps which were not used in the last 10 days.
   * @return list of less frequent applications
   */
  public static AppFrequencyList getLessFrequentApps(
      Context context,
      int forDays,
      AppKind appKind) {
    // We get usage stats from,startTime,toTime
    Calendar calendar = Calendar.getInstance();
    // Builds the window from forDays days ago to now and defers to getFrequencyApps, which treats
    // any use inside the window as frequent.
    long endTime = calendar.getTimeInMillis();
    calendar.add(Calendar.DATE, forDays * -1);
    long startTime = calendar.getTimeInMillis();

    return getFrequencyApps(context, startTime, endTime, appKind);
  }

  /**
   * Get the applications which were not used in some no. of days, together with their size
   * e.g called by using appFrequency.getLessFrequentAppsWithSize(context,10);
   * means getting the apps which were not used in the last 10 days.
   * @return list of less frequent applications
   */
  public static AppFrequencyList getLessFrequentAppsWithSize(Context context, int forDays,
                                                             AppKind appKind) {
    // Sizes are added after the idle list is built; the same list object is returned with its size
    // field filled in.
    AppFrequencyList appFrequencyList = getLessFrequentApps(context, forDays, appKind);

    PackageManager packageManager = context.getPackageManager();
      // get package size of package;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // use StorageStatsManager instead of getPackageSizeInfo() on API 26+
      calculateAppSizeUsingStorageStates(appFrequencyList, context);
    } else {
      // Before API 26, sizes come back through asynchronous callbacks. The observer is created
      // with the list size, so it knows how many callbacks to expect before any request is made.
      // Only the total is stored on this path; per-app appSize is not set.
      PackageStatsObserver statsObserver = new PackageStatsObserver(appFrequencyList.apps.size());
      for (AppFrequencyList.AppFrequency appFrequency : appFrequencyList.apps) {
        packageManager.getPackageSizeInfo(appFrequency.packageName, statsObserver);
      }
      if (appFrequencyList.apps.size() > 0) {
        // Blocks until every callback has arrived; the wait is skipped for an empty list, where no
        // callback would come.
        statsObserver.startWait();
      }
      appFrequencyList.size = statsObserver.totalSize.get();
    }

    return appFrequencyList;
  }

  /**
   * Resets the total and sums per-app sizes; a null or empty list returns early and leaves size as
   * it was.
   */
  private static void calculateAppSizeUsingStorageStates(AppFrequencyList appFrequencyList, Context
      context) {
    if (appFrequencyList == null || appFrequencyList.apps == null || appFrequencyList.apps.size() == 0) {
      return;
    }
    appFrequencyList.size = 0;
    for (AppFrequencyList.AppFrequency app : appFrequencyList.apps) {
      app.appSize = getAppSizeUsingStorageStates(app.packageName, context);
      appFrequencyList.size += app.appSize;
    }
  }

  /**
   * For each volume, reads code and data bytes for the package. It keeps the largest code size and
   * the largest data size seen and returns their sum; e.g. volume A with 10 code and 5 data plus
   * volume B with 2 code and 8 data give 10 + 8 = 18.
   */
  @TargetApi(Build.VERSION_CODES.O)
  private static long getAppSizeUsingStorageStates(String packageName, Context context) {
    long appSize = 0;
    long appCodeSize = 0;
    long appDataSize = 0;

    try {
      // requires API level 26
      StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context
          .STORAGE_STATS_SERVICE);
      StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
      UserHandle user = android.os.Process.myUserHandle();


      for (StorageVolume volume : storageManager.getVolumeList()) {
        String uuidStr = volume.getUuid();
        // A null UUID string falls back to StorageManager.UUID_DEFAULT, read by reflection.
        Object defaultUuid = StorageManager.class.getDeclaredField("UUID_DEFAULT").get(null);
        UUID uuid = uuidStr == null ? (UUID) defaultUuid : UUID.fromString(uuidStr);
        if (uuid == null) {
          // skip volumes without a usable UUID
          continue;
        }
        StorageStats storageStats =
            storageStatsManager.queryStatsForPackage(uuid, packageName, user);
        appCodeSize = Math.max(appCodeSize, storageStats.getAppBytes());
        appDataSize = Math.max(appDataSize, storageStats.getDataBytes());
        appSize = appCodeSize + appDataSize;
      }
    } catch (Exception e) {
      ApLog.printStackTrace(e);
    } catch (Error e) {
      ApLog.printStackTrace(e);
    }

    return appSize;
  }

  /**
   * Uninstall the less frequent apps from the device
   *
   * @return map of package name to whether it was uninstalled
   */
  public static ConcurrentHashMap uninstallNonFrequentApps(Context context, int forDays, int count,
                                                           AppKind appKind) {
    // We get usage stats from,startTime,toTime
    Calendar calendar = Calendar.getInstance();
    // Same window as getLessFrequentApps. Because startTime is nonzero here, the frequent test
    // below relies on last-used time, and only apps installed before the window began are
    // candidates.
    long endTime = calendar.getTimeInMillis();
    calendar.add(Calendar.DATE, forDays * -1);
    long startTime = calendar.getTimeInMillis();

    ConcurrentHashMap<String, Boolean> uninstalledList = new ConcurrentHashMap<String, Boolean>();

    UsageStatsManager usm = (UsageStatsManager) context.getSystemService("usagestats");
    List<UsageStats> usageStatsList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
        startTime, endTime);
    // Merges the daily buckets into one UsageStats per package via add, skipping this app's own
    // package; the first bucket seen for a package becomes the accumulator.
    android.util.ArrayMap<String, UsageStats> aggregatedStats = new android.util.ArrayMap<>();
    int statCount = usageStatsList.size();
    for (int i = 0; i < statCount; i++) {
      UsageStats newStat = usageStatsList.get(i);
      // ignore own package
      if (context.getApplicationContext().getPackageName().equalsIgnoreCase(newStat.getPackageName
          ())) {
        continue;
      }
      UsageStats existingStat = aggregatedStats.get(newStat.getPackageName());
      if (existingStat == null) {
        aggregatedStats.put(newStat.mPackageName, newStat);
      } else {
        existingStat.add(newStat);
      }
    }

    // Candidates come only from the third-party list produced by the pm shell command.
    List<PackageInfo> packageList = getInstalledPackages(context.getPackageManager());
    boolean isFrequent = false;

    // make an observer to uninstall the apps
    PackageDeleteObserver packageDeleteObserver = new PackageDeleteObserver(uninstalledList);

    for (PackageInfo packageInfo : packageList) {
      // isFrequent is reset for each package so that one used app does not carry over to the next.
      isFrequent = false;
      if (aggregatedStats.containsKey(packageInfo.packageName)) {
        UsageStats statsMap = aggregatedStats.get(packageInfo.packageName);
        // A package with no stats in the window stays not frequent. With stats, it is frequent if
        // last used at or after startTime or, when startTime is 0, if launched more than 5 times.
        if (startTime != 0) {
          // a package used since startTime counts as frequent
          if (statsMap.mLastTimeUsed >= startTime) {
            isFrequent = true;
          }
        } else if (startTime == 0 && statsMap.mLaunchCount > 5) {
          isFrequent = true;
        }
      }
      // The own package is excluded again here because it was skipped during aggregation and would
      // otherwise look unused.
      if (!isFrequent && isDesiredAppKind(packageInfo.packageName, context, appKind) && !context.getApplicationContext().getPackageName().equalsIgnoreCase(packageInfo.packageName) && packageInfo.firstInstallTime < startTime) {
        try {
          // The expected callback count rises before the call, so a fast callback is matched
          // against a request that is already counted.
          packageDeleteObserver.incrementNoOfApps();
          context.getPackageManager().deletePackage(packageInfo.packageName, packageDeleteObserver,
              0);
          // Above API level N, if the package is still present after deletePackage returns, the
          // system uninstall screen is opened for it with a package: URI; a failure to start it is
          // only logged.
          if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N && context.getPackageManager().isPackageAvailable
              (packageInfo.packageName)) {
            Intent intent;
            intent = new Intent(Intent.ACTION_DELETE);
            intent.setData(Uri.parse("package:" + packageInfo.packageName));
            try {
              context.startActivity(intent);
            } catch (Exception e) {
              ApLog.printStackTrace(e);
            }
          }
        } catch (Exception e) {
          ApLog.printStackTrace(e);
          // A call that throws produces no callback, so it is counted as completed and marked
          // false here, which keeps startWait from waiting on it.
          packageDeleteObserver.incrementCounter();
          uninstalledList.put(packageInfo.packageName, false);
        }
      }
    }

    // Waits for the observer when deletions are still outstanding. The returned map holds true for
    // each package reported deleted and false for the others.
    packageDeleteObserver.startWait();
    return uninstalledList;
  }

  /**
   * Fills name and kind from ApplicationInfo, with kind taken from FLAG_SYSTEM, and returns
   * whether it matches appKind, where ANY matches both. A package that is not found is logged and
   * returns false.
   */
  private static boolean fillDetailsIfInstalled(AppFrequencyList.AppFrequency appFrequency,
                                                Context context, AppKind appKind) {
    boolean result = false;
    try {
      ApplicationInfo ai = context.getPackageManager().getApplicationInfo(appFrequency.packageName, PackageManager.GET_META_DATA);
      appFrequency.name = context.getPackageManager().getApplicationLabel(ai).toString();
      if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
        appFrequency.app_kind = AppKind.SYSTEM.getValue();
      } else {
        appFrequency.app_kind = AppKind.USER.getValue();
      }
      switch (appKind) {
        case USER:
          result = appFrequency.app_kind == AppKind.USER.getValue();
          break;
        case SYSTEM:
          result = appFrequency.app_kind == AppKind.SYSTEM.getValue();
          break;
        case ANY:
          result = true;
          break;
      }
    } catch (PackageManager.NameNotFoundException ne) {
      ApLog.printStackTrace(ne);
    }
    return result;
  }

  /**
   * Same kind test as fillDetailsIfInstalled, without writing to an entry; it is used on the
   * uninstall path, where no entry exists.
   */
  private static boolean isDesiredAppKind(String packageName, Context context, AppKind appKind) {
    boolean result = false;
    try {
      ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
      if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
        result = appKind == AppKind.SYSTEM || appKind == AppKind.ANY;
      } else {
        result = appKind == AppKind.USER || appKind == AppKind.ANY;
      }
    } catch (PackageManager.NameNotFoundException ne) {
      ApLog.printStackTrace(ne);
    }
    return result;
  }

  /**
   * Get the sorted list of the top count apps which are least frequent ie. less than equal to 5 time
   * usage for all the installed applications
   *
   * @return sorted list of less frequent applications
   */
  public static AppFrequencyList getLeastFrequentApps(Context context, int count,
                                                      AppKind appKind) {
    // Trims the all-time list to count entries, newest install first, as the other count overloads
    // do.
    AppFrequencyList ordererList = new AppFrequencyList();
    AppFrequencyList appFreqList = getLeastFrequentApps(context, appKind);
    Collections.sort(appFreqList.apps, Collections.reverseOrder(freqComparator));
    if (appFreqList.apps.size() > count) {
      ordererList.apps.addAll(appFreqList.apps.subList(0, count));
    } else {
      ordererList.apps.addAll(appFreqList.apps);
    }
    return ordererList;
  }

  /**
   * Get the Application which are less frequent ie. less than equal to 5 time usage from the beginning
   *
   * @return list of less frequent applications
   */
  public static AppFrequencyList getLeastFrequentApps(Context context, AppKind appKind) {
    // We get usage stats from,startTime,toTime
    Calendar calendar = Calendar.getInstance();
    long endTime = calendar.getTimeInMillis();
    // startTime 0 switches getFrequencyApps to the all-time rule: a package counts as frequent
    // only with more than 5 launches, and install time is not checked.
    return getFrequencyApps(context, 0, endTime, appKind);
  }

  /**
   * Orders by first install time ascending, and equal times compare as 0; callers reverse it so
   * that later installs come first.
   */
  static Comparator<AppFrequencyList.AppFrequency> freqComparator =
      new Comparator<AppFrequencyList.AppFrequency>() {
        @Override
        public int compare(AppFrequencyList.AppFrequency lhs,
                           AppFrequencyList.AppFrequency rhs) {
          return lhs.lastInstalled < rhs.lastInstalled ? -1 :
              (lhs.lastInstalled > rhs.lastInstalled) ? 1 : 0;
        }
      };

  /**
   * Runs pm list packages -3 and parses lines such as package:com.example.app by taking the text
   * after the first colon; a line with no colon is used whole. Each name is resolved with
   * permissions and metadata. Unknown names are logged and skipped, and any other failure returns
   * what was read so far.
   */
  private static List<PackageInfo> getInstalledPackages(PackageManager pm) {
    List<PackageInfo> result = new ArrayList<>();

    Process process = null;
    BufferedReader packages = null;
    try {
      process = Runtime.getRuntime().exec("pm list packages -3");
      packages = new BufferedReader(new InputStreamReader(process.getInputStream()));
      String line;
      while ((line = packages.readLine()) != null) {
        String packageName = line.substring(line.indexOf(':') + 1);
        try {
          PackageInfo packageInfo = pm.getPackageInfo(packageName,
              PackageManager.GET_PERMISSIONS |
                  PackageManager.GET_META_DATA);
          result.add(packageInfo);
        } catch (PackageManager.NameNotFoundException e) {
          ApLog.printStackTrace(e);
        }
      }
      // Waits for the shell command to exit after its output is drained; the finally block closes
      // the reader and destroys the process either way.
      process.waitFor();
    } catch (Exception e) {
      ApLog.printStackTrace(e);
    } finally {
      if (packages != null) {
        try {
          packages.close();
        } catch (Exception e) {
          ApLog.printStackTrace(e);
        }
      }
      if (process != null) {
        process.destroy();
      }
    }

    return result;
  }

  /**
   * Shared core for the finders. It merges daily usage in the window, then walks third-party
   * packages and keeps those that are not frequent and not this app. When startTime is nonzero it
   * also requires install before the window, and it filters the rest by appKind.
   */
  private static AppFrequencyList getFrequencyApps(Context context, long startTime, long endTime, AppKind appKind) {
    // Prepare all the necessary stats
    AppFrequencyList lessFrequent = new AppFrequencyList();
    UsageStatsManager usm = (UsageStatsManager) context.getSystemService("usagestats");
    // For each package we need its last used time and the number of times it was used.
    List<UsageStats> usageStatsList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
            startTime, endTime);
    // Same per-package merge as in uninstallNonFrequentApps, skipping this app's own stats.
    android.util.ArrayMap<String, UsageStats> aggregatedStats = new android.util.ArrayMap<>();
    int statCount = usageStatsList.size();
    for (int i = 0; i < statCount; i++) {
      UsageStats newStat = usageStatsList.get(i);
      // ignore own package
      if (context.getApplicationContext().getPackageName().equalsIgnoreCase(newStat.getPackageName
              ())) {
        continue;
      }
      UsageStats existingStat = aggregatedStats.get(newStat.getPackageName());
      if (existingStat == null) {
        aggregatedStats.put(newStat.mPackageName, newStat);
      } else {
        existingStat.add(newStat);
      }
    }

    List<PackageInfo> packageList = getInstalledPackages(context.getPackageManager());

    // add the package only if it is not frequent
    for (PackageInfo packageInfo : packageList) {
      AppFrequencyList.AppFrequency appFrequency = new AppFrequencyList.AppFrequency();
      boolean isFrequent = false;
      if (aggregatedStats.containsKey(packageInfo.packageName)) {
        UsageStats statsMap = aggregatedStats.get(packageInfo.packageName);
        // Same frequent rule as the uninstall path; e.g. with startTime 0, a package launched 5
        // times is reported and one launched 6 times is not.
        if (startTime != 0) {
          // a package used since startTime counts as frequent
          if (statsMap.mLastTimeUsed >= startTime) {
            isFrequent = true;
          }
        } else if (startTime == 0 && statsMap.mLaunchCount > 5) {
          isFrequent = true;
        }
      }
      // The install-time check keeps an app installed inside the window from being reported as
      // idle over it; the check is skipped for the all-time query.
      if (!isFrequent && !(context.getApplicationContext().getPackageName().equalsIgnoreCase
          (packageInfo.packageName)) && (startTime == 0 || packageInfo.firstInstallTime < startTime)) {
        appFrequency.lastInstalled = packageInfo.firstInstallTime;
        appFrequency.packageName = packageInfo.packageName;
        if (fillDetailsIfInstalled(appFrequency, context, appKind)) {
          lessFrequent.apps.add(appFrequency);
        }
      }
    }
    return lessFrequent;
    }

  /**
   * Collects background-importance processes and maps each to its package by cutting any :suffix
   * from the process name, e.g. com.example:sync becomes com.example, then records the application
   * label. Packages whose label cannot be found or is empty are left out, and several processes of
   * one package collapse into one entry.
   */
  public static HashMap<String, String> listBackGroundProcess(Context context) throws Exception{
    HashMap<String, String> data = new HashMap<String, String>();
    HashMap<String, String> temp = new HashMap<String, String>();
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    PackageManager packageManager = context.getPackageManager();

    List<ActivityManager.RunningAppProcessInfo> procInfoList = activityManager.getRunningAppProcesses();
    for (ActivityManager.RunningAppProcessInfo procInfo : procInfoList) {
      if (procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
        String pkgName = procInfo.processName;
        if (pkgName.contains(":")) {
          pkgName = pkgName.substring(0, pkgName.indexOf(":"));
        }
        String old_pkg_desc = "";
        if(temp.containsKey(pkgName))
        {
          old_pkg_desc = temp.get(pkgName);
        }
        String pkg_desc = "";
        try {
          pkg_desc = packageManager.getApplicationLabel(packageManager.getApplicationInfo(pkgName,0)).toString();
        } catch (PackageManager.NameNotFoundException ex) {
          ApLog.printStackTrace(ex);
        }
        if(pkg_desc.length() > 0)
        {
          temp.put(pkgName, pkg_desc);
        }

      }
    }
    if(temp.size() > 0)
    {
      data.putAll(temp);
    }
    return data;
  }

  /**
   * Counts usage events per package in the window by walking UsageEvents one event at a time; e.g.
   * three events for a package yield 3.
   */
  private static HashMap<String, Integer> getEventsCount(Context context, long startTime, long
      endTime) {
    // We hold the <PackageName,count> in this
    HashMap<String, Integer> eventsCount = new HashMap<String, Integer>();
    UsageStatsManager usm = (UsageStatsManager) context.getSystemService("usagestats");
    UsageEvents uEvents = usm.queryEvents(startTime, endTime);
    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    while (uEvents.hasNextEvent()) {
      // Each event is read into a fresh Event object passed to getNextEvent.
      UsageEvents.Event e = new UsageEvents.Event();
      uEvents.getNextEvent(e);
      dateFormat.format(new Date(e.getTimeStamp()));
      if (eventsCount.containsKey(e.getPackageName())) {
        Integer count = eventsCount.get(e.getPackageName());
        eventsCount.put(e.getPackageName(), ++count);
      } else {
        eventsCount.put(e.getPackageName(), 1);
      }
    }
    return  eventsCount;
  }

  /**
   * Returns the names of installed packages whose ApplicationInfo carries FLAG_SYSTEM; lookups
   * that fail are logged and skipped.
   */
  private static List<String> getInstalledApps(Context context) {
    PackageManager pm = context.getPackageManager();
    List<PackageInfo> list = pm.getInstalledPackages(0);
    List<String> systemApps = new ArrayList<String>();
    ApplicationInfo ai;
    for (PackageInfo pi: list) {
      try {
        ai = pm.getApplicationInfo(pi.packageName, 0);
        if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
          systemApps.add(pi.packageName);
        }
      } catch (Exception e) {
        ApLog.printStackTrace(e);
      }
    }
    return systemApps;
  }

  /**
   * Collects size callbacks from getPackageSizeInfo. noOfApps is the expected callback count,
   * counter is the received count, and totalSize is the running sum of cache, data and code bytes.
   */
  public static class PackageStatsObserver extends  IPackageStatsObserver.Stub {
    public AtomicInteger noOfApps = new AtomicInteger(0);
    public AtomicInteger counter = new AtomicInteger(0);
    public AtomicLong totalSize = new AtomicLong(0);
    public final Object syncObject = new Object();

    PackageStatsObserver(int noOfApps) {
      this.noOfApps.set(noOfApps);
    }

    /**
     * Blocks on syncObject until counter reaches noOfApps; an interrupt is logged and returns
     * early, leaving totalSize partial.
     */
    public void startWait() {
      synchronized (syncObject) {
        try {
          while (counter.get() < noOfApps.get()) {
            syncObject.wait();
          }
        } catch (InterruptedException e) {
          ApLog.printStackTrace(e);
        }
      }
    }

    @Override
    public void onGetStatsCompleted(PackageStats packageStats, boolean b) throws RemoteException {
      counter.getAndIncrement();
      totalSize.getAndAdd(packageStats.cacheSize + packageStats.dataSize + packageStats.codeSize);

      // The callback that brings counter level with noOfApps wakes the thread waiting in
      // startWait.
      if (counter.get() == noOfApps.get()) {
        synchronized (syncObject) {
          syncObject.notify();
        }
      }
    }
  }

  /**
   * Tracks deletions: noOfApps counts requests issued, counter counts callbacks and failed calls,
   * and each result goes into the caller's map.
   */
  public static class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
    // the map <PackageName,DeletedOrNot>
    ConcurrentHashMap<String, Boolean> uninstalledList = new ConcurrentHashMap<String, Boolean>();
    public AtomicInteger noOfApps = new AtomicInteger(0);
    public AtomicInteger counter = new AtomicInteger(0);

    public final Object syncObject = new Object();

    /**
     * Replaces the default map with the caller's, so results appear in the map that
     * uninstallNonFrequentApps returns.
     */
    PackageDeleteObserver(ConcurrentHashMap uninstalledList) {
      this.uninstalledList = uninstalledList;
    }

    public void incrementNoOfApps() {
      noOfApps.incrementAndGet();
    }

    public void incrementCounter() {
      counter.incrementAndGet();
    }

    /**
     * Waits once on syncObject if fewer completions than requests have arrived; an interrupt is
     * logged and ends the wait.
     */
    public void startWait() {
      synchronized (syncObject) {
        if (counter.get() < noOfApps.get()) {
          try {
            syncObject.wait();
          } catch (InterruptedException e) {
            ApLog.printStackTrace(e);
          }
        }
      }
    }
    @Override
    public void packageDeleted(String packageName, int returnCode) throws RemoteException {
      incrementCounter();
      // Only DELETE_SUCCEEDED records true; any other return code records false.
      if (returnCode == PackageManager.DELETE_SUCCEEDED) {
        uninstalledList.put(packageName, true);
      } else {
        uninstalledList.put(packageName, false);
      }
      if (counter.get() == noOfApps.get()) {
        synchronized (syncObject) {
          syncObject.notify();
        }
      }
    }
  }
}
