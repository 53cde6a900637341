/*
 * Runs a network speed test for a diagnostics command and reports the result through the command
 * callback. execute reads the test arguments from the incoming record and picks the download or
 * upload measurement in SpeedTester by the isUpload flag. It sends the measured rate as a single
 * DOUBLE inside an uncompressed, binary-serialized DataRecord. A SpeedException still yields a
 * completed result carrying -1, while any other exception ends the command with ERROR and no data.
 */
package com.lannotia.diagnostics.modules.objects.bin.tests.net;

import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.ExecuteSyncOnlyDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.SpeeTestArgs;
import com.lannotia.messages.datatype.DOUBLE;
import com.lannotia.tools.IToolService;

public class NetSpeed extends ExecuteSyncOnlyDMObject{

    public NetSpeed(IToolService toolService, Node parent) {
        super(toolService, parent);
    }

    @Override
    public void execute(String caseId, short sessionId, CommandResult.ICommandCallback callback, DataRecord args) throws Exception{

        SpeeTestArgs speedArgs =args.getData(SpeeTestArgs.class);

            // Stays -1 when the test throws SpeedException or when no iteration produced a
            // positive rate.
            double speed=-1;
        try {
            if (!speedArgs.isUpload) {
                speed = SpeedTester.initiateDownloadTest(
                        speedArgs.fileURL, speedArgs.iteration, speedArgs.duration);
            } else {
                speed = SpeedTester.initiateUploadTest(
                        speedArgs.fileURL, speedArgs.bufSize, speedArgs.iteration, speedArgs.duration);
            }
        }
        catch (SpeedException e) {
            // A failed test still reports the default speed of -1
        }
        catch (Exception e)
        {
            ApLog.printStackTrace(e);
            callback.onCommandCompleted(sessionId,CommandResult.ERROR);
            return;

        }



        DataRecord dataRecord = new DataRecord(DataRecord.DataCompression.None, DataRecord.DataSerialization.Binary);
        DOUBLE resultSpeed=new DOUBLE();
        ApLog.i("SPEED ex "+speed);
        resultSpeed.setData(speed);
        dataRecord.setData(DOUBLE.class,resultSpeed);
        callback.onCommandCompleted(sessionId, CommandResult.createCompleted(dataRecord));

    }
    


}
