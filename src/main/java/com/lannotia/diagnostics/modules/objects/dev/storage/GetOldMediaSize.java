/*
 * Returns old-media statistics for a limit given as one INT_16 in the command record. The number
 * is passed to OldMediaDataAppHelper.get, and a non-null result is sent as a GZip-compressed
 * UTF-16LE JSON record. A null result or any exception, including a missing record or payload,
 * reports ERROR.
 */
package com.lannotia.diagnostics.modules.objects.dev.storage;

import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.ExecuteSyncOnlyDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.OldMediaData;
import com.lannotia.diagnostics.modules.helper.OldMediaDataAppHelper;
import com.lannotia.messages.datatype.INT_16;
import com.lannotia.tools.IToolService;

public class GetOldMediaSize extends ExecuteSyncOnlyDMObject
{
    
    public GetOldMediaSize(IToolService toolService, Node node)
    {
        super(toolService, node);
    }

    @Override
    public void execute(String caseId, short commandId, CommandResult.ICommandCallback callback, DataRecord record) throws Exception
    {
        try
        {
            INT_16 months = record.getData(INT_16.class);
            // The INT_16 is widened to int with no unit conversion and passed to the helper
            // unchanged.
            int days = months.getData().intValue();
            OldMediaData data = OldMediaDataAppHelper.get(days);
            if (data != null)
            {
                DataRecord mediaRecord = new DataRecord(DataRecord.DataEncoding.UTF16LE, DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
                mediaRecord.setData(OldMediaData.class, data);
                callback.onCommandCompleted(commandId, CommandResult.createCompleted(mediaRecord));
            }
            else
            {
                // A null result from the helper is reported as ERROR, the same as an exception
                // caught below.
                callback.onCommandCompleted(commandId, CommandResult.ERROR);
            }
        }
        catch(Exception ex)
        {
            ApLog.printStackTrace(ex);
            callback.onCommandCompleted(commandId, CommandResult.ERROR);
        }
    }
    
}
