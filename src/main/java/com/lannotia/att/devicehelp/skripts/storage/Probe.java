package com.lannotia.att.devicehelp.skripts.storage;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.analytics.EventDataResult;
import com.lannotia.sandy.sandbag.analytics.EventTypes;
import com.lannotia.sandy.sandbag.diag.StorageInfoListResult;
import com.lannotia.sandy.sandbag.string;

public class Probe {
    public class In {
        public string fixId; //optional
    }

    public class Out {
        public boolean flag = false;
        public long fixTime = 0 ;
        public long freeSpace;
        public long totalSpace;
    }

    /**
     * Returns 200 on success and 420 if storage info can't be read. In debug mode the flag stays
     * false and no query runs.
     */
    public int run(IRuntimeContext context, In input, Out output) {

        if (context.isDebugEnabled()) {
            output.flag =false;
            return 200;
        }
        

        // fixTime stays 0 when fixId is absent or the event query fails.
        if (input.fixId != null) {
            EventDataResult edResult = context.getAnalytics().queryEventData(EventTypes.FixTime, input.fixId);
            if (edResult.status == 200) {
                output.fixTime = edResult.value.time;
            }
        }

        StorageInfoListResult sInfo = context.getDiagnostics().getStorage().getStorageInfoList();
        if (sInfo.status != 200) {
            return 420;
        } else {
            int count = sInfo.value.getCount();
            // Only non-removable volumes with space in use count. The last such volume fills
            // freeSpace and totalSpace, and flag stays true once any volume sets it.
            for (int i = 0; i < count; i++) {
                if (!sInfo.value.get(i).removable) {
                    long total = sInfo.value.get(i).total;
                    long free = sInfo.value.get(i).free;
                    long used = total - free;
                    // skip storage with nothing used
                    if (used == 0) {
                        continue;
                    }
                    // The threshold is a tenth of total; for example, a total of 64000 gives 6400.
                    double freePercent = 10 * total / 100;

                    long roundedFortyPercentFree = Math.round(freePercent);
                    if (free < roundedFortyPercentFree) {
                        output.flag =true;
                    }
                    output.freeSpace = free;
                    output.totalSpace =  total;
                }
            }
        }
        return 200;
    }
}
