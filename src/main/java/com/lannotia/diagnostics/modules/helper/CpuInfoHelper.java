package com.lannotia.diagnostics.modules.helper;

import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.modules.data.CpuInfoData;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Reads the processor description from /proc/cpuinfo. Each "key : value" line fills the field
 * of the same name; cpuCount counts the "processor" entries.
 */
public class CpuInfoHelper {

    public static CpuInfoData get() {
        CpuInfoData data = new CpuInfoData();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                if (key.equals("processor")) {
                    data.cpuCount++;
                } else if (key.equals("Processor") || key.equals("model name")) {
                    data.processorName = value;
                } else if (key.equals("CPU architecture")) {
                    data.cpuArchitecture = value;
                } else if (key.equals("CPU implementer")) {
                    data.cpuImplementer = value;
                } else if (key.equals("CPU part")) {
                    data.cpuPart = value;
                } else if (key.equals("CPU revision")) {
                    data.cpuRevision = value;
                } else if (key.equals("CPU variant")) {
                    data.cpuVariant = value;
                } else if (key.equals("Features") || key.equals("flags")) {
                    data.features = value;
                } else if (key.equals("Hardware")) {
                    data.hardware = value;
                } else if (key.equals("Revision")) {
                    data.revision = value;
                } else if (key.equals("Serial")) {
                    data.serial = value;
                }
            }
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                    ApLog.printStackTrace(ex);
                }
            }
        }
        return data;
    }
}
