package com.lannotia.diagnostics.modules.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import java.util.List;

/**
 * Snapshot of the running processes. mBackgroundProcessMemory is the memory, in bytes, held by
 * cached background processes, which the system frees when it needs memory.
 */
public class RunningState {

    public long mBackgroundProcessMemory;

    public RunningState(Context context) {
    }

    public void update(Context context, ActivityManager am) {
        long memory = 0;
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED) {
                    Debug.MemoryInfo[] info = am.getProcessMemoryInfo(new int[] {process.pid});
                    if (info != null && info.length > 0 && info[0] != null) {
                        // getTotalPss is in kB.
                        memory += info[0].getTotalPss() * 1024L;
                    }
                }
            }
        }
        mBackgroundProcessMemory = memory;
    }
}
