/*
 * Averages the current scaling frequency across CPUs by reading each core's cpufreq file, then
 * formats the result as a KHz, MHz or GHz string. The static speedRange and procCount are reset
 * and then accumulated on each get call.
 */
package com.lannotia.diagnostics.modules.helper;

import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.modules.data.CpuSpeedData;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class CpuSpeedHelper {

    private static double speedRange;
    private static int procCount;

    public static CpuSpeedData get() {
        CpuSpeedData cpuSpeedData = new CpuSpeedData();
        speedRange = 0;
        procCount = 0;
        try {
            int procNum = Runtime.getRuntime().availableProcessors();
            for (int i = 0; i < procNum; i++) {
                Process process = Runtime.getRuntime().exec("cat /sys/devices/system/cpu/cpu" + i + "/cpufreq/scaling_cur_freq");
                BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                try {
                    process.waitFor();
                    String line;
                    // A core whose file yields no line is skipped and left out of procCount, so
                    // the average covers only readable cores. For example, 1800000 and 1200000
                    // average to 1500000, giving "1.50 GHz".
                    if ((line = in.readLine()) != null && !line.isEmpty()) {
                        double val = Double.parseDouble(line);
                        speedRange = speedRange + val;
                        procCount++;
                    }
                } finally {
                    in.close();
                    process.destroy();
                }
            }
            // When no core could be read, coreSpeed keeps its default.
            if (procCount > 0) {
                speedRange = speedRange / procCount;
                cpuSpeedData.coreSpeed = formatHz(speedRange);
            }
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
        }
        return cpuSpeedData;
    }

    /**
     * Takes a value in kilohertz and divides by 1000 at most twice. For example, 999 gives "999.00
     * KHz" and 2400000 gives "2.40 GHz". String.format uses the default locale, so the decimal
     * separator can differ.
     */
    public static String formatHz(double size) {

        String suffix = " KHz";
        double kHz = 1000;

        if (size >= kHz) {
            size = size / kHz;
            suffix = " MHz";
            if (size >= kHz) {
                size = size / kHz;
                suffix = " GHz";
            }
        }

        StringBuilder resultBuffer = new StringBuilder(String.format("%.2f", size));

        resultBuffer.append(suffix);
        return resultBuffer.toString();
    }
}
