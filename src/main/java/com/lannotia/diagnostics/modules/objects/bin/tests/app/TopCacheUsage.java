/*
 * Returns the apps with the largest cache use. The command reads a count from the argument record
 * and asks AppCacheUsageHelper for that many entries. It replies through the callback with a
 * compressed JSON record. A null list or any exception is reported as ERROR, and unlike the
 * battery command no privilege is checked before the helper runs.
 */
package com.lannotia.diagnostics.modules.objects.bin.tests.app;

import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.ExecuteSyncOnlyDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.AppCacheUsageList;
import com.lannotia.diagnostics.modules.data.AppMemoryUsageList;
import com.lannotia.diagnostics.modules.helper.AppCacheUsageHelper;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.tools.IToolService;

public class TopCacheUsage extends ExecuteSyncOnlyDMObject
{

    public TopCacheUsage(IToolService mToolService,
            Node mNode) 
    {

        super(mToolService,mNode);

    }

    @Override
    public void execute(String sessionId, short commandId,
            CommandResult.ICommandCallback callback, DataRecord args)
                    throws Exception
    {
        AppCacheUsageList data = null;
        try 
        {

            // Masking with 0xff keeps the low eight bits as a non-negative int, so the count
            // ranges from 0 to 255; a byte of -1 becomes 255.
            int count = args.getData(UINT_8.class).getData() & 0xff;
            data = AppCacheUsageHelper.getTopCacheUsageList(mContext,count);
            // A null from the helper counts as a failure, not as an empty result.
            if (data != null)
            {
                // The reply uses JSON, UTF-16LE and GZip, the same format as the other usage
                // commands here.
                DataRecord rc = new DataRecord(DataRecord.DataEncoding.UTF16LE, DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
                rc.setData(AppCacheUsageList.class, data);
                callback.onCommandCompleted(commandId,CommandResult.createCompleted(rc));
            }
            else
            {
                callback.onCommandCompleted(commandId,CommandResult.ERROR);
            }

        } 
        catch (Exception e){
            // A failure is logged and still answered with ERROR, so the caller gets a completion
            // instead of waiting.
            ApLog.printStackTrace(e);
            callback.onCommandCompleted(commandId,CommandResult.ERROR);
        }


    }
}
