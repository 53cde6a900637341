/*
 * Reports total and free device memory in bytes as an InternalMemoryData, choosing one of two
 * readers by platform version. On newer releases it combines Debug.getMemInfo with the background
 * process memory gathered by a RunningState update. On 4.3 and older it runs cat /proc/meminfo and
 * parses its MemTotal, MemFree and Cached lines. Both paths report free memory above the raw free
 * figure: the newer one adds background process memory, the older one adds cached memory.
 */
package com.lannotia.diagnostics.modules.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.StrictMode;

import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.modules.data.InternalMemoryData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Provides utility methods for reading device memory stats.
 */
public class InternalMemoryHelper {


    public static InternalMemoryData get(Context context) {

        // JELLY_BEAN_MR2 is API 18, so API 18 and below use the /proc/meminfo parser and API 19
        // and up use the getMemInfo path.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) // <= 4.3
        {
            return getDetails();
        } else {
            return getDetails(context);
        }

    }

    /**
     * Retrieve device memory stats. Only use above 4.3 devices
     *
     * @param context
     * @return InternalMemoryData - an object representing a list of stats
     */
    private static InternalMemoryData getDetails(Context context) {
        InternalMemoryData data = new InternalMemoryData();
        RunningState state = new RunningState(context);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // RunningState must be updated before its mBackgroundProcessMemory is read below; that
        // value is added to free memory as is, while the getMemInfo entries are multiplied by
        // 1024.
        state.update(context, am);

        long[] infoSize = new long[13];
        // getMemInfo reads from disk, so allow it for this thread temporarily
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
        try {
            Debug.getMemInfo(infoSize);
        } finally {
            // Restoring the policy in finally puts the previous thread policy back even if
            // getMemInfo throws.
            StrictMode.setThreadPolicy(oldPolicy);
        }
        data.free = (infoSize[3] + infoSize[1]) * 1024 + state.mBackgroundProcessMemory;
        data.total = infoSize[0] * 1024;
        return data;
    }

    /**
     * Retrieve device memory stats. Only use on 4.3 and below devices
     *
     * @return InternalMemoryData - an object representing a list of stats
     */
    private static InternalMemoryData getDetails() {
        InternalMemoryData data = new InternalMemoryData();
        long initial_memory = 0;
        long free_memory = 0;
        long cached_memory = 0;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("cat /proc/meminfo");
            // The loop below reads the output only after cat has exited.
            p.waitFor();
            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));

            String line = "";
            while (((line = reader.readLine()) != null)) {
                if (line.contains("MemTotal:")) {
                    // Example: "MemTotal:  1848400 kB" becomes "1848400 kB" once the label is cut
                    // and the text trimmed, then "1848400 " once cut before kB, then 1848400 once
                    // parsed; the values are in kilobytes.
                    String totalMem = (line.substring("MemTotal:".length(), line.length())).trim();
                    totalMem = totalMem.substring(0, totalMem.indexOf("kB"));
                    initial_memory = Integer.parseInt(totalMem.trim());
                }

                if (line.contains("MemFree:")) {
                    String freeMem = line.substring("MemFree:".length(), line.length());
                    freeMem = freeMem.trim();
                    freeMem = freeMem.substring(0, freeMem.indexOf("kB"));
                    free_memory = Integer.parseInt(freeMem.trim());
                }

                // cached memory counts as free; skip the SwapCached line
                if (line.contains("Cached:") && !line.contains("Swap")) {
                    String cached = line.substring("Cached:".length(), line.length());
                    cached = cached.trim();
                    cached = cached.substring(0, cached.indexOf("kB"));
                    cached_memory = Integer.parseInt(cached.trim());
                }
            }
        } catch (InterruptedException ex) {
            ApLog.printStackTrace(ex);
            // On failure all three values are reset to zero, so the result reports a total of 0
            // and free memory of 0 rather than a partial parse.
            initial_memory = 0;
            free_memory = 0;
            cached_memory = 0;
        } catch (IOException ex) {
            ApLog.printStackTrace(ex);
            initial_memory = 0;
            free_memory = 0;
            cached_memory = 0;
        } finally {
            // The streams are closed and the process destroyed whether parsing succeeded or not;
            // close errors are ignored so that destroy still runs.
            if (p != null) {
                try {
                    p.getInputStream().close();
                    p.getOutputStream().close();
                    p.getErrorStream().close();
                } catch (IOException ignored) {
                }
                p.destroy();
            }
        }

        // With MemFree at 100000 kB and Cached at 50000 kB, free becomes 150000 × 1024 = 153600000
        // bytes.
        free_memory += cached_memory;
        data.total = initial_memory * 1024;
        data.free = free_memory * 1024;
        return data;
    }

}
