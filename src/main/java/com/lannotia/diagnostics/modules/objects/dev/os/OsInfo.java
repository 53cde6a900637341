/*
 * Reports firmware, Android release and kernel version as a read-only, persisted node. processGet
 * fills OsInfoData and takes the kernel string from getKernelVersion, which reads the first line
 * of /proc/version and formats it in one of two ways depending on Build.MANUFACTURER. Kernel
 * lookup failures become placeholder text rather than an error, so a get still completes, and set
 * and exec answer NOT_SUPPORTED.
 */
package com.lannotia.diagnostics.modules.objects.dev.os;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.AppUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.DMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.mgmt.node.Permissions;
import com.lannotia.diagnostics.modules.data.OsInfoData;
import com.lannotia.tools.IToolService;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OsInfo extends DMObject {

    public OsInfo(IToolService serviceProvider, Node moduleNode) {
        super(serviceProvider, moduleNode);
    }

    @Override
    public String getAgent() {
        return null;
    }

    @Override
    public Permissions getPermissions() {
        return Permissions.Read;
    }

    @Override
    public boolean isExecAsync() {
        return false;
    }

    @Override
    public boolean isPersist() {
        return true;
    }

    @Override
    public AsyncTask newPostTask(String cmdRef, String resultExt, CommandResult.ICommandCallback clbk) {
        return null;
    }

    @Override
    protected void processGet( short seqNo, CommandResult.ICommandCallback clbk) {
        try {
            DataRecord record;
            record = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
            OsInfoData data = new OsInfoData();
            // Copies the static firmware value held by AppUtils as it stands when the get runs.
            data.firmwareVersion = AppUtils.softwareVersion;
            data.osVersion = Build.VERSION.RELEASE;
            data.kernelVersion = getKernelVersion();
            record.setData(OsInfoData.class, data);
            clbk.onCommandCompleted(seqNo, CommandResult.createCompleted(record));
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
            clbk.onCommandCompleted(seqNo, CommandResult.ERROR);
        }
    }

    @Override
    protected void processSet(short seqNo, CommandResult.ICommandCallback clbk, DataRecord value) {

        clbk.onCommandCompleted(seqNo, CommandResult.NOT_SUPPORTED);
    }

    @Override
    public void exec(String cmdRef, short seqNo, CommandResult.ICommandCallback clbk, DataRecord value) throws Exception {
        clbk.onCommandCompleted(seqNo, CommandResult.NOT_SUPPORTED);
    }


    @Override
    public void getDynamicChildren(Context context, ConcurrentHashMap<String, Node> dynamicChildren) {

    }


    /**
     * For one hard-coded manufacturer the regex formatter is used; otherwise the line is split on
     * single spaces and tokens 2 and 3 are joined, e.g. "Linux version 4.14.1 (user@host) ..."
     * gives "4.14.1 (user@host)". A null line or fewer than four tokens throws and yields "Not
     * Available".
     */
    private static String getKernelVersion() {
        String kernelVersion;
        try {
            if (Build.MANUFACTURER.equalsIgnoreCase("lge")) {
                kernelVersion = getFormattedKernelVersion();
            } else {
                BufferedReader reader = new BufferedReader(new FileReader("/proc/version"));
                final String[] KernelVersionStrings = reader.readLine().split(" ");
                reader.close();
                kernelVersion = KernelVersionStrings[2] + " " + KernelVersionStrings[3];
            }
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
            kernelVersion = "Not Available";
        }
        return kernelVersion;
    }

    private static String getFormattedKernelVersion() {
        String kernelVersion;

        try {
            String procVersionStr;
            // matches() needs the whole line to fit this pattern, and only groups 1 and 3 are used
            // in the result.
            String PROC_VERSION_REGEX = "\\w+\\s+" + /* ignore: Linux */
                    "\\w+\\s+" + /* ignore: version */
                    "([^\\s]+)\\s+" + /* group 1: 2.6.22-omap1 */
                    "\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+" + /*
																	 * group 2:
																	 * (xxxxxx@xxxxx.constant)
																	 */
                    "\\((?:[^(]*\\([^)]*\\))?[^)]*\\)\\s+" + /*
															 * ignore: (gcc ..)
															 */
                    "([^\\s]+)\\s+" + /* group 3: #26 */
                    "(?:PREEMPT\\s+)?" + /* ignore: PREEMPT (optional) */
                    "(.+)"; /* group 4: date */

            // readLine returns null for an empty file; matcher(null) then throws
            // NullPointerException, caught below as "Unavailable".
            procVersionStr = readLine("/proc/version");

            final Pattern p = Pattern.compile(PROC_VERSION_REGEX);
            final Matcher m = p.matcher(procVersionStr);

            // A line that does not fit the whole pattern gives "Not Available".
            if (!m.matches()) {
                kernelVersion = "Not Available";
            } else if (m.groupCount() < 4) {
                kernelVersion = "Not Available";
            } else {
                // Builds release, a line break, a fixed host label and the build number, e.g.
                // "Linux version 3.18.71 (u@h) (gcc version 4.9 (GCC)) #1 SMP PREEMPT ..." yields
                // "3.18.71", a newline, the label and "#1".
                kernelVersion = (new StringBuilder(m.group(1)).append("\n")).append("lge@android-build ").append(m.group(3)).toString();
            }
        } catch (NullPointerException e) {
            ApLog.printStackTrace(e);
            kernelVersion = "Unavailable";
        } catch (IOException e) {
            ApLog.printStackTrace(e);
            kernelVersion = "Not Available";
        }

        return kernelVersion;
    }

    /**
     * Reads only the first line through a 256-char buffer; the finally block closes the reader
     * even when the read throws, and the IOException goes to the caller.
     */
    private static String readLine(String filename) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(filename), 256);
        try {
            return reader.readLine();
        } finally {
            reader.close();
        }
    }

}
