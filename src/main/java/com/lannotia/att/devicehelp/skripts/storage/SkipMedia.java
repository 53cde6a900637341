package com.lannotia.att.devicehelp.skripts.storage;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.StorageInfoListResult;

public class SkipMedia {

    public class In {

    }

    public class Out {
        public long freeSpace = 0;
        public long totalSpace = 0;
        public int flag = 0;
    }

    public int run(IRuntimeContext context, In input, Out output) {
        if (context.isDebugEnabled()) {
            output.flag = 10;
            return 200;
        }

        // Recorded before the storage query, so it stays set even when the method returns 420.
        context.getCacheMap().put("old.media.clean.skip.clicked", true);
        StorageInfoListResult sInfo = context.getDiagnostics().getStorage().getStorageInfoList();
        if (sInfo.status != 200) {
            return 420;
        } else {
            int count = sInfo.value.getCount();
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
            // Always 71 on success. Debug mode gives 10, and a storage failure leaves it at 0.
            output.flag = 71;
        }
        return 200;
    }
}
