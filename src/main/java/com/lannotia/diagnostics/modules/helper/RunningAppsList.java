package com.lannotia.diagnostics.modules.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.lannotia.core.logger.ApLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the apps that have a running process.
 */
public class RunningAppsList {

    /**
     * System packages that always run and are never shown as running apps.
     */
    public static String[] sIGNORE_LIST = {"com.android.systemui", "com.android.phone"};

    private final Context mContext;

    public RunningAppsList(Context context) {
        mContext = context;
    }

    /**
     * The running apps among the given packages, each once, in process order.
     */
    public List<RunningAppInfo> createList(Collection<String> packages) {
        List<RunningAppInfo> list = new ArrayList<RunningAppInfo>();
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return list;
        }
        Set<String> running = new LinkedHashSet<String>();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pkgList == null) {
                continue;
            }
            for (String packageName : process.pkgList) {
                if (packages.contains(packageName)) {
                    running.add(packageName);
                }
            }
        }
        PackageManager pm = mContext.getPackageManager();
        for (String packageName : running) {
            String name = packageName;
            try {
                name = String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)));
            } catch (PackageManager.NameNotFoundException e) {
                ApLog.printStackTrace(e);
            }
            list.add(new RunningAppInfo(packageName, name));
        }
        return list;
    }
}
