/*
 * Handles a command that inserts a new access point from the ApnInfoData carried in the request.
 * The insert happens only when AppUtils reports the privilege to write APNs. The callback then
 * receives the value returned by writeNewAPN as a 32-bit integer in a JSON record; otherwise it
 * receives NOT_SUPPORTED.
 */
package com.lannotia.diagnostics.modules.objects.dev.radio.baseband.apn;

import com.lannotia.core.utils.AppUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.ExecuteSyncOnlyDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.ApnInfoData;
import com.lannotia.diagnostics.modules.helper.ApnHelper;
import com.lannotia.messages.datatype.INT_32;
import com.lannotia.tools.IToolService;

public class AddApn extends ExecuteSyncOnlyDMObject {

    public AddApn(IToolService service, Node node) {
        super(service, node);
    }

    @Override
    public void execute(String caseId, short msgId, CommandResult.ICommandCallback callback, DataRecord data) throws Exception {
        ApnInfoData apn = data.getData(ApnInfoData.class);
        CommandResult result = CommandResult.ERROR;
        // Without the write privilege nothing is written, and the caller learns NOT_SUPPORTED
        // rather than ERROR.
        if (AppUtils.checkWriteApnPrivileged(mContext)) {
            INT_32 value = new INT_32();

            value.setData(ApnHelper.writeNewAPN(mContext, apn));
            // The incoming record is replaced, so the reply carries only the integer from
            // writeNewAPN and none of the submitted fields.
            data = new DataRecord(DataRecord.DataEncoding.UTF16LE, DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
            data.setData(INT_32.class, value);
            result = CommandResult.createCompleted(data);
            callback.onCommandCompleted(msgId, result);
        } else {
            callback.onCommandCompleted(msgId, CommandResult.NOT_SUPPORTED);
        }
    }
}
