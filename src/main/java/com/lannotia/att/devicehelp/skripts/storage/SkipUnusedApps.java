package com.lannotia.att.devicehelp.skripts.storage;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.OldMediaSizeResult;
import com.lannotia.sandy.sandbag.diag.StorageInfoListResult;

public class SkipUnusedApps {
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
        // Recorded before any query, so it stays set even if a later step returns 420.
        context.getCacheMap().put("unused.apps.clean.skip.clicked", true);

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
            int days = 365;
            // Old media size for 365 days decides the flag: 60 if any image or video file is
            // found, else 71. On failure the space fields are already filled and flag stays 0.
            OldMediaSizeResult oldMediaSize = context.getDiagnostics().getStorage().getOldMediaSize(days);
            if (oldMediaSize.status != 200) {
                return 420;
            }
            if (oldMediaSize.value.imageFileCount > 0 || oldMediaSize.value.videoFileCount > 0) {
                output.flag = 60;
            } else {
                output.flag = 71;
            }
        }

        return 200;
    }
}
