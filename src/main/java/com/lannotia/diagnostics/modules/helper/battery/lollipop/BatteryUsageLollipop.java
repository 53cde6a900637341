package com.lannotia.diagnostics.modules.helper.battery.lollipop;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BatteryStatsManager;
import android.os.BatteryUsageStats;
import android.os.UidBatteryConsumer;

import com.android.internal.os.BatteryStatsHelper;
import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.modules.data.AppBatteryUsageList;

import java.util.Collections;
import java.util.Comparator;

/**
 * Per-app battery use since the last full charge, from the system's battery usage stats (needs
 * the BATTERY_STATS permission). Each app's share is its power over the power all apps drew.
 */
public class BatteryUsageLollipop {

    private final Context mContext;
    private final BatteryStatsHelper mBatteryStatsHelper;

    public BatteryUsageLollipop(Context context) {
        mContext = context;
        mBatteryStatsHelper = new BatteryStatsHelper(context);
    }

    public BatteryStatsHelper getBatteryStatsHelper() {
        return mBatteryStatsHelper;
    }

    public AppBatteryUsageList getBatteryUsages() {
        AppBatteryUsageList list = new AppBatteryUsageList();
        BatteryUsageStats stats = mContext.getSystemService(BatteryStatsManager.class).getBatteryUsageStats();
        double total = 0;
        for (UidBatteryConsumer consumer : stats.getUidBatteryConsumers()) {
            total += consumer.getConsumedPower();
        }
        if (total <= 0) {
            return list;
        }
        PackageManager pm = mContext.getPackageManager();
        for (UidBatteryConsumer consumer : stats.getUidBatteryConsumers()) {
            // Uids without a package (system processes) are left out.
            String[] packages = pm.getPackagesForUid(consumer.getUid());
            if (packages == null || packages.length == 0) {
                continue;
            }
            String packageName = consumer.getPackageWithHighestDrain() != null
                    ? consumer.getPackageWithHighestDrain() : packages[0];
            String name = packageName;
            try {
                ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                name = String.valueOf(pm.getApplicationLabel(info));
            } catch (PackageManager.NameNotFoundException e) {
                ApLog.printStackTrace(e);
            }
            list.usageList.add(new AppBatteryUsageList.AppBatteryUsage(name, packageName,
                    consumer.getConsumedPower() * 100 / total));
        }
        return list;
    }

    /**
     * The count apps that used the most, largest first.
     */
    public AppBatteryUsageList getTopBatteryUsages(int count) {
        AppBatteryUsageList list = getBatteryUsages();
        Collections.sort(list.usageList, new Comparator<AppBatteryUsageList.AppBatteryUsage>() {
            @Override
            public int compare(AppBatteryUsageList.AppBatteryUsage a, AppBatteryUsageList.AppBatteryUsage b) {
                return Double.compare(b.usage, a.usage);
            }
        });
        if (list.usageList.size() > count) {
            list.usageList = list.usageList.subList(0, count);
        }
        return list;
    }
}
