/*
 * Reports the entries with the highest CPU use. The command reads a count from the argument record
 * and passes it to AppCpuUsageHelper.getTopPsUsageList. It returns the list through the callback
 * as a JSON record compressed with GZip. A null list or any exception ends as ERROR, and no
 * privilege check runs first.
 */
package com.lannotia.diagnostics.modules.objects.bin.tests.app;

import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.ExecuteSyncOnlyDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.AppCpuUsageList;
import com.lannotia.diagnostics.modules.helper.AppCpuUsageHelper;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.tools.IToolService;

public class TopCpuUsage extends ExecuteSyncOnlyDMObject
{

    public TopCpuUsage(IToolService mToolService,
                         Node mNode)
    {

        super(mToolService,mNode);

    }

    @Override
    public void execute(String sessionId, short commandId,
                        CommandResult.ICommandCallback callback, DataRecord args)
            throws Exception
    {
        try
        {
            // The 0xff mask turns the raw value into an unsigned count from 0 to 255; a stored
            // byte of -56 gives 200.
            int count = args.getData(UINT_8.class).getData() & 0xff;

            AppCpuUsageList data =  AppCpuUsageHelper.getTopPsUsageList(mContext, count);

            // A null list from the helper is reported as ERROR rather than as an empty success.
            if (data != null)
            {
                DataRecord rc = new DataRecord(DataRecord.DataEncoding.UTF16LE, DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
                rc.setData(AppCpuUsageList.class, data);
                callback.onCommandCompleted(commandId,CommandResult.createCompleted(rc));
            }
            else
            {
                callback.onCommandCompleted(commandId,CommandResult.ERROR);
            }

        }
        catch (Exception e){
            // Exceptions from reading the argument or from the helper are logged and answered with
            // ERROR, so the callback still completes.
            ApLog.printStackTrace(e);
            callback.onCommandCompleted(commandId,CommandResult.ERROR);
        }


    }
}
