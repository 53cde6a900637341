/*
 * Fills a CpuUsage in two ways. getCpuUsedPercentage parses the cumulative counters in /proc/stat
 * and throws on failure. get parses one run of "top" and logs failures. Both release the child
 * process through close.
 */
package com.lannotia.diagnostics.modules.helper;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.StringUtils;
import com.lannotia.diagnostics.modules.data.CpuUsage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CpuUsageHelper {

    public static CpuUsage getCpuUsedPercentage() throws Exception {


        CpuUsage cpuUsage = new CpuUsage();

        Process process;
        BufferedReader in;

        String command = String.format("cat /proc/stat");

        process = Runtime.getRuntime().exec(command);
        process.waitFor();
        in = new BufferedReader(new InputStreamReader(process.getInputStream()));
        try {

        String line;

        if ((line = in.readLine()) != null) {
            // aggregate "cpu" line: user nice system idle iowait irq softirq
            String[] cpuLine = line.trim().split("\\s+");
            // Fields 1 to 7 are user, nice, system, idle, iowait, irq and softirq. Every field
            // except idle counts as used. For example, 100, 0, 50, 800, 30, 10 and 10 give used
            // 200 and total 1000: 20% used, 5% system, 5% util and 80% idle. Integer division
            // truncates each percentage.
            long used = Long.parseLong(cpuLine[1]) + Long.parseLong(cpuLine[2]) + Long.parseLong(cpuLine[3]) + Long.parseLong(cpuLine[5]) + Long.parseLong(cpuLine[6]) + Long.parseLong(cpuLine[7]);
            long idle = Long.parseLong(cpuLine[4]);
            int usedpercent = (int) ((used * 100) / (used + idle));
            long system = (Long.parseLong(cpuLine[3]));
            int systempercent = (int) ((system * 100) / (used + idle));
            int utilpercent = (int) (((Long.parseLong(cpuLine[5]) + Long.parseLong(cpuLine[6]) + Long.parseLong(cpuLine[7])) * 100) / (used + idle));

            cpuUsage.percentUser = usedpercent;
            cpuUsage.percentSystem = systempercent;
            cpuUsage.percentUtil = utilpercent;
            cpuUsage.percentIdle = 100 - usedpercent;
        }

        // The "processes" line of /proc/stat holds the count of forks since boot, not the number
        // of running processes.
        while((line = in.readLine()) != null)
        {
            if(line.contains("processes"))
            {
                String[] cpuLine = line.split("\\s+");
                cpuUsage.processesCount = Integer.parseInt(cpuLine[1]);
            }
        }
        return cpuUsage;
        } finally {
            close(process, in);
        }
    }


    /**
     * Counts rows with more than nine fields after the header containing "CPU%" as processes. The
     * percentages come from a line that wholly matches the pattern: "User 12%, System 5%, IOW 1%,
     * IRQ 0%" gives util 1 and idle 82.
     */
    public static CpuUsage get() {

        CpuUsage cpuUsage = new CpuUsage();

        Pattern pattern = Pattern.compile("User (\\d+)%, System (\\d+)%, IOW (\\d+)%, IRQ (\\d+)%");


        Process process = null;
        BufferedReader in = null;
        try {
            process = Runtime.getRuntime().exec("top -n 1");
            in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            boolean startLineFound = false;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (startLineFound) {
                    String[] s = line.split("\\s+");
                    if (s.length > 9) {
                        cpuUsage.processesCount++;
                    }
                }
                if (!line.isEmpty() && StringUtils.containsIgnoreCase(line, "CPU%")) {
                    startLineFound = true;
                }

                if (!line.isEmpty() && pattern.matcher(line).matches()) {
                    Matcher matcher = pattern.matcher(line);
                    if (matcher.matches()) {
                        cpuUsage.percentUser = Integer.valueOf(matcher.group(1));
                        cpuUsage.percentSystem = Integer.valueOf(matcher.group(2));
                        cpuUsage.percentUtil = Integer.valueOf(matcher.group(3)) + Integer.valueOf(matcher.group(4));
                        cpuUsage.percentIdle = 100 - cpuUsage.percentUser - cpuUsage.percentSystem - cpuUsage.percentUtil;
                    }
                }
            }
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
        } finally {
            close(process, in);
        }
        return cpuUsage;
    }

    /**
     * Ignores a failure to close the reader and then destroys the process if it was started.
     */
    private static void close(Process process, BufferedReader in) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException ignored) {
        }
        if (process != null) {
            process.destroy();
        }
    }
}
