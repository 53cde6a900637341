/*
 * Builds per-application memory usage lists for installed user apps. getTopMemoryUsageList takes
 * the list from getPsMemoryList, sorts it largest first and keeps at most count entries.
 * getPsMemoryList runs "ps", keeps package-like process names and asks ActivityManager for each
 * PID's total PSS. It then sums sub-processes into their package. getList instead parses one
 * section of "dumpsys meminfo". Both paths pass every entry through fillUserApp and keep only
 * those it accepts.
 */
package com.lannotia.diagnostics.modules.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Debug;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.ArrayUtils;
import com.lannotia.diagnostics.modules.data.AppKind;
import com.lannotia.diagnostics.modules.data.AppMemoryUsageList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class AppMemoryUsageHelper {

    /**
     * Orders entries ascending by memoryUsage with explicit comparisons; callers wrap it in
     * Collections.reverseOrder to get the largest first.
     */
    static Comparator<AppMemoryUsageList.AppMemoryUsage> memoryUsageComparator = new Comparator<AppMemoryUsageList.AppMemoryUsage>() {
        @Override
        public int compare(AppMemoryUsageList.AppMemoryUsage lhs, AppMemoryUsageList.AppMemoryUsage rhs) {
            return lhs.memoryUsage < rhs.memoryUsage ? -1 : (lhs.memoryUsage > rhs.memoryUsage) ? 1 : 0;
        }
    };

    /**
     * Escapes the four XML-special characters, and null or empty input gives "". "&" is replaced
     * first so the entities added by the later replacements are not escaped again, e.g. a<b
     * becomes a&lt;b.
     */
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
     * Sets app_kind from the FLAG_SYSTEM bit and returns true only for a non-system app. If the
     * package lookup throws, it logs, leaves app_kind unchanged and returns false, so callers drop
     * that entry.
     */
    private static boolean fillUserApp(AppMemoryUsageList.AppMemoryUsage appMemoryUsage, Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(appMemoryUsage.packageName, PackageManager.GET_META_DATA);
            boolean isUserApp = (ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
            if (isUserApp) {
                appMemoryUsage.app_kind = AppKind.USER.getValue();
                return true;
            } else {
                appMemoryUsage.app_kind = AppKind.SYSTEM.getValue();
            }
        } catch (Exception e) {
            ApLog.printStackTrace(e);
        }
        return false;
    }

    /**
     * Sorts the ps-based list descending and copies its first count entries. For example, five
     * apps with count 3 give the three largest, and count 0 gives an empty list.
     */
    public static AppMemoryUsageList getTopMemoryUsageList(Context context, int count, boolean permited) {
        AppMemoryUsageList ordererList = new AppMemoryUsageList();
        AppMemoryUsageList appMemoryUsageList = getPsMemoryList(context);

        Collections.sort(appMemoryUsageList.apps, Collections.reverseOrder(memoryUsageComparator));

        if (appMemoryUsageList.apps.size() > count) {
            ordererList.apps.addAll(appMemoryUsageList.apps.subList(0, count));
        } else {
            ordererList.apps.addAll(appMemoryUsageList.apps);
        }
        return ordererList;
    }

    /**
     * Parses "dumpsys meminfo" and reads only the lines after the one containing "total pss by
     * process", up to the one containing "total pss by oom adjustment". Each nonblank line in
     * between is split on whitespace: field 0 is taken as kilobytes and field 2 as the process
     * name.
     */
    public static AppMemoryUsageList getList(Context context) {
        AppMemoryUsageList appMemoryUsageList = new AppMemoryUsageList();
        BufferedReader in = null;
        PackageManager packageManager = context.getPackageManager();

        String line = null;
        Runtime runtime = Runtime.getRuntime();
        Process p = null;
        try {
            p = runtime.exec("dumpsys meminfo");
            in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            boolean exit = false;
            boolean process = false;
            while (!exit) {
                line = in.readLine();
                // If the output ends before the closing marker, readLine returns null and trim
                // throws. The outer catch then returns the entries gathered so far.
                line = line.trim();
                if (line.toLowerCase(Locale.ENGLISH).contains("total pss by oom adjustment")) {
                    exit = true;
                } else if (process && line.length() > 0) {
                    String[] s = line.split("\\s+");
                    AppMemoryUsageList.AppMemoryUsage app = new AppMemoryUsageList.AppMemoryUsage();
                    app.packageName = modifyData(modifyData(s[2]));
                    // Converts kilobytes to bytes, e.g. 2048 becomes 2097152.
                    app.memoryUsage = Long.parseLong(s[0]) * 1024;
                    try {

                        ApplicationInfo info = packageManager.getApplicationInfo(app.packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                        app.name = packageManager.getApplicationLabel(info).toString();
                    } catch (PackageManager.NameNotFoundException ex) {
                        ApLog.printStackTrace(ex);
                        // An unknown package also fails the lookup in fillUserApp, so this entry
                        // is dropped rather than kept with an empty name.
                        app.name = "";
                    }
                    if (fillUserApp(app, context)) {
                        appMemoryUsageList.apps.add(app);
                    }
                }
                // This check runs after the parsing branch, so the header line that switches
                // parsing on is not itself parsed as an entry.
                if (line.toLowerCase(Locale.ENGLISH).contains("total pss by process")) {
                    process = true;
                }
            }
            while (in.readLine() != null) {
                // discard the remaining output so the process can finish
            }
            p.waitFor();
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    ApLog.printStackTrace(ex);
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        return appMemoryUsageList;
    }

    /**
     * Maps PID to process name from "ps", filters the names, then fetches memory for all remaining
     * PIDs in one ActivityManager call. Any exception before the final loop returns an empty list,
     * because entries are added only at the end.
     */
    private static AppMemoryUsageList getPsMemoryList(Context context) {
        AppMemoryUsageList appMemoryUsageList = new AppMemoryUsageList();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager packageManager = context.getPackageManager();

        BufferedReader in = null;
        try {
            HashMap<Integer, String> processses = new HashMap<>();
            Process process = Runtime.getRuntime().exec("ps");
            in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            boolean startLineFound = false;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                // The flag is set after this check, so the header row containing "PID" is skipped
                // and only the rows below it are parsed.
                if (startLineFound) {
                    String[] s = line.split("\\s+");
                    // Column 1 is read as the PID and column 8 as the name. A row with fewer than
                    // nine fields throws, which ends the whole method with an empty list.
                    processses.put(Integer.parseInt(s[1]), s[8]);
                }
                if (!line.isEmpty() && line.contains("PID"))
                    startLineFound = true;
            }
            process.waitFor();
            Iterator<Integer> iterator = processses.keySet().iterator();
            ArrayList<Integer> deletedItem = new ArrayList<>();

            // keep only package-like process names; sub-processes ("pkg:name") are kept and merged below
            while (iterator.hasNext()) {
                Integer key = iterator.next();
                // Names without a dot are dropped.
                if (!processses.get(key).contains(".")) {
                    deletedItem.add(key);
                }
                if (processses.get(key).contains("/")) {
                    if (!deletedItem.contains(key))
                        deletedItem.add(key);
                }
                if (processses.get(key).contains(":")) {
                    if (!deletedItem.contains(key)) {
                    }
                }
            }
            // Keys are removed after the iteration ends, because removing from the map while
            // iterating its keySet would throw ConcurrentModificationException.
            for (int i = 0; i < deletedItem.size(); i++) {
                processses.remove(deletedItem.get(i));
            }
            deletedItem.clear();

            ArrayList<Integer> pidArray = new ArrayList<>();
            pidArray.addAll(processses.keySet());
            int pidIntArray[] = ArrayUtils.toIntArray(pidArray);

            // getProcessMemoryInfo returns one MemoryInfo per PID in the order given, so
            // memoryInfos[i] belongs to pidIntArray[i].
            Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(pidIntArray);
            HashMap<String, AppMemoryUsageList.AppMemoryUsage> detailsMap = new HashMap<>();

            for (int i = 0; i < pidIntArray.length; i++) {
                Debug.MemoryInfo memoryInfo = memoryInfos[i];
                int memoryKb = memoryInfo.getTotalPss();
                AppMemoryUsageList.AppMemoryUsage app = new AppMemoryUsageList.AppMemoryUsage();
                // getTotalPss is in kilobytes. The 1024L makes the multiplication use long, so
                // large values do not overflow int.
                app.memoryUsage = memoryKb * 1024L;
                app.packageName = processses.get(pidIntArray[i]);
                try {
                    // Cuts a sub-process name back to its package, e.g. "com.a:remote" becomes
                    // "com.a".
                    if (app.packageName.contains(":"))
                        app.packageName = app.packageName.substring(0, app.packageName.indexOf(":"));
                    ApplicationInfo info = packageManager.getApplicationInfo(app.packageName, 0);
                    app.name = packageManager.getApplicationLabel(info).toString();
                } catch (PackageManager.NameNotFoundException ex) {
                    ApLog.printStackTrace(ex);
                    // Falls back to the package name as the label.
                    app.name = app.packageName;
                }
                // Sums processes of one package. For example, com.a at 100 KB and com.a:remote at
                // 50 KB end as one entry of 153600 bytes. The put below replaces the earlier entry
                // with the merged one.
                if (detailsMap.containsKey(app.packageName)) {
                    AppMemoryUsageList.AppMemoryUsage temp = detailsMap.get(app.packageName);
                    app.memoryUsage = app.memoryUsage + temp.memoryUsage;
                }
                detailsMap.put(app.packageName, app);
            }

            // Iterates the HashMap in no set order; getTopMemoryUsageList does the sorting.
            Iterator<String> keyIterator = detailsMap.keySet().iterator();
            while (keyIterator.hasNext()) {
                AppMemoryUsageList.AppMemoryUsage appMemoryUsage = detailsMap.get(keyIterator.next());
                if (fillUserApp(appMemoryUsage, context)) {
                    appMemoryUsageList.apps.add(appMemoryUsage);
                }
            }
            return appMemoryUsageList;
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    ApLog.printStackTrace(ex);
                }
            }
        }
        return appMemoryUsageList;
    }
}
