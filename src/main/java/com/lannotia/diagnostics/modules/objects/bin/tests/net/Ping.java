/*
 * Measures round-trip time by running the system ping binary and reports the average through the
 * command callback as a DOUBLE. execute builds the command from the count and server in the ping
 * arguments, waits for the process to exit, then reads its standard output and parses the summary
 * line. A nonzero exit or a missing summary still completes the command, with -1 as the value. An
 * exception while starting or reading the process ends the command with ERROR instead.
 */
package com.lannotia.diagnostics.modules.objects.bin.tests.net;

import android.util.Log;

import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.ExecuteSyncOnlyDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.PingArgsData;
import com.lannotia.messages.datatype.DOUBLE;
import com.lannotia.tools.IToolService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Ping  extends ExecuteSyncOnlyDMObject {


    public Ping(IToolService toolService, Node parent) {
        super(toolService, parent);

    }



    @Override
    public void execute(String caseId, short sessionId, CommandResult.ICommandCallback callback, DataRecord args)
            throws Exception {

        double pingRtt = -1;
        PingArgsData pingArgs=args.getData(PingArgsData.class);
        String ping ="";
        try {

            // The iteration count is passed as the -c argument, so ping sends that many probes
            // before exiting.
            Process process = new ProcessBuilder().command("/system/bin/ping", "-c",
                    pingArgs.iteration+"", pingArgs.server).start();

            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            BufferedReader error = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String line;
            String s = new String();
            try {
            // Output is read only after the process has exited; the error stream is only closed,
            // never read.
            int exitValue = process.waitFor();

            if (exitValue == 0) {
                int count = 0;
                // Only the last line is kept, since the summary comes at the end of the output.
                while ((line = in.readLine()) != null) {
                    ping = line;
                    count++;
                }

                in.close();

                // The last line holds the summary, e.g. "rtt min/avg/max/mdev = a/b/c/d ms"
                if (count > 0 && ping.contains("rtt")) {

                    // For "rtt min/avg/max/mdev = 10.1/20.2/30.3/1.0 ms", tokens[1] holds the
                    // labels and tokens[3] the values; avg sits at index 1 in both, so pingRtt
                    // becomes 20.2.
                    String[] tokens = ping.split(" ");

                    if (tokens.length > 3) {
                        String[] types = tokens[1].split("/");
                        String[] values = tokens[3].split("/");
                        int i = 0;

                        for (String type : types) {
                            if (type.contains("avg")) {
                                pingRtt = Double.parseDouble(values[i]);
                            }
                            i++;
                        }
                    }

                }
            }
            } finally {
                in.close();
                error.close();
            }
        }
        catch (IOException e) {
            ApLog.printStackTrace(e);
            callback.onCommandCompleted(sessionId,CommandResult.ERROR);

            return;
        }
        catch (Exception e) {
            ApLog.printStackTrace(e);
            callback.onCommandCompleted(sessionId,CommandResult.ERROR);

            return;

        }
        Log.e("AP TEST:","PingRtt: " + pingRtt);


        DataRecord dataRecord = new DataRecord(DataRecord.DataCompression.None, DataRecord.DataSerialization.Binary);
        DOUBLE pingDouble=new DOUBLE();
        // A NaN parse result is reported as -1, the same value as no result.
        if (!Double.isNaN(pingRtt)) {
            pingDouble.setData(pingRtt);
        } else {
            pingDouble.setData((double) -1);
        }
        dataRecord.setData(DOUBLE.class,pingDouble);
        callback.onCommandCompleted(sessionId, CommandResult.createCompleted(dataRecord));

    }



}
