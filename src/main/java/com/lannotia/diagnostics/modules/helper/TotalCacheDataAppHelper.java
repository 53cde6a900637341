package com.lannotia.diagnostics.modules.helper;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.os.storage.StorageManager;

import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.modules.data.TotalCacheData;

/**
 * Adds up the cache every installed app holds on the internal storage.
 */
public class TotalCacheDataAppHelper {

    /**
     * Apps whose size the system does not give are left out of the sum.
     */
    public TotalCacheData get(Context context) {
        TotalCacheData data = new TotalCacheData();
        StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
        for (PackageInfo packageInfo : context.getPackageManager().getInstalledPackages(0)) {
            try {
                data.totalCacheSize += storageStatsManager.queryStatsForPackage(StorageManager.UUID_DEFAULT,
                        packageInfo.packageName, Process.myUserHandle()).getCacheBytes();
            } catch (Exception e) {
                ApLog.printStackTrace(e);
            }
        }
        return data;
    }
}
