/*
 * Reports the number of processors available to the JVM in a CpuCoreData, leaving its default
 * value if the lookup throws.
 */
package com.lannotia.diagnostics.modules.helper;

import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.modules.data.CpuCoreData;

public class CpuCoreHelper {

    public static CpuCoreData get() {
        CpuCoreData cpuCoreData = new CpuCoreData();
        try {
            cpuCoreData.cpuCore = Runtime.getRuntime().availableProcessors();
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
        }
        return cpuCoreData;
    }
}
