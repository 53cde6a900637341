package com.lannotia.att.devicehelp.skripts.storage;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.AppFreqListResult;
import com.lannotia.sandy.sandbag.diag.IApplication;
import com.lannotia.sandy.sandbag.diag.OldMediaSizeResult;
import com.lannotia.sandy.sandbag.diag.StorageInfoListResult;

public class SkipCache {
    public class In {
    }

    public class Out {
        public long freeSpace = 0;
        public long totalSpace = 0;
        public long totalApps = 0;
        public long totalAppsSpace = 0;
        public int flag = 0;
    }

    public int run(IRuntimeContext context, In input, Out output) {
        if (context.isDebugEnabled()) {
            output.flag = 10;
            return 200;
        }
        // Stored before any query, so it stays set even when a later step returns 420.
        context.getCacheMap().put("cache.clean.skip.clicked", true);

        StorageInfoListResult sInfo = context.getDiagnostics().getStorage().getStorageInfoList();
        if (sInfo.status != 200) {
            return 420;
        } else {
            int count = sInfo.value.getCount();
            // The last non-removable volume with space in use fills freeSpace and totalSpace. Both
            // stay 0 if no volume qualifies.
            for (int i = 0; i < count; i++) {
                if (!sInfo.value.get(i).removable) {
                    long total = sInfo.value.get(i).total;
                    long free = sInfo.value.get(i).free;
                    long used = total - free;

                    if (used == 0) {
                        continue;
                    }
                    output.freeSpace = free;
                    output.totalSpace = total;
                }
            }

            IApplication apps = context.getDiagnostics().getApplication();
            AppFreqListResult appRslt = apps.getAppByFrequencyList(false, 90, -1, true);
            if (appRslt.status != 200) {
                return 420;
            } else {
                output.totalApps = appRslt.value.getCount();
                // These are set before the old media query, so a 420 from that query still leaves
                // them filled and flag at 0.
                output.totalAppsSpace = appRslt.totalsize;

                int days = 365;
                OldMediaSizeResult oldMediaSize = context.getDiagnostics().getStorage().getOldMediaSize(days);

                if (oldMediaSize.status != 200) {
                    return 420;
                }

                // Priority order: 50 if the app list is non-empty, else 60 if any old image or
                // video files exist, else 71. Debug mode gives 10.
                if (appRslt.value.getCount() > 0) {
                    output.flag = 50;
                } else if (oldMediaSize.value.imageFileCount > 0 || oldMediaSize.value.videoFileCount > 0) {
                    output.flag = 60;
                } else {
                    output.flag = 71;
                }
            }
        }

        return 200;
    }
}
