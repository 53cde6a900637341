/*
 * Returns the apps with the highest memory use. The command reads a count from the argument record
 * and checks for dump privilege. It passes both values to AppMemoryUsageHelper and sends the list
 * back as a compressed JSON record. The privilege does not gate the command, and a null list or
 * any exception is reported as ERROR.
 */
package com.lannotia.diagnostics.modules.objects.bin.tests.app;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.AppUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.ExecuteSyncOnlyDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.AppMemoryUsageList;
import com.lannotia.diagnostics.modules.helper.AppMemoryUsageHelper;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.tools.IToolService;

public class TopMemoryUsage extends ExecuteSyncOnlyDMObject
{

    public TopMemoryUsage(IToolService mToolService,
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
            // Masking keeps the low eight bits as a non-negative int, so a count byte of -1
            // arrives as 255 and the range is 0 to 255.
            int count = args.getData(UINT_8.class).getData() & 0xff;

             // The result is only handed to the helper as a flag, so the command runs whether or
             // not the privilege is held.
             boolean PrivilegedMemstate = AppUtils.checkDumpPrivileged(mContext);
            AppMemoryUsageList data =  AppMemoryUsageHelper.getTopMemoryUsageList(mContext, count, PrivilegedMemstate);
            // A null list is treated as failure and answered with ERROR.
            if (data != null)
            {
                DataRecord rc = new DataRecord(DataRecord.DataEncoding.UTF16LE, DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
                rc.setData(AppMemoryUsageList.class, data);
                callback.onCommandCompleted(commandId,CommandResult.createCompleted(rc));
            }
            else
            {
                callback.onCommandCompleted(commandId,CommandResult.ERROR);
            }

        } 
        catch (Exception e){
            // Any exception is logged and turned into an ERROR completion instead of leaving the
            // request open.
            ApLog.printStackTrace(e);
            callback.onCommandCompleted(commandId,CommandResult.ERROR);
        }


    }
}
