/*
 * Reads the preferred access point, and on a write stores the given one as a new APN. A read needs
 * the APN write privilege and replies with the preferred APN's fields as a JSON record. Without
 * that privilege the callback gets PermissionDenied and no record is returned. A write inserts the
 * request's ApnInfoData through writeNewAPN and echoes it back.
 */
package com.lannotia.diagnostics.modules.objects.dev.radio.baseband.apn;

import com.lannotia.core.utils.AppUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.GetSetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.ApnInfoData;
import com.lannotia.diagnostics.modules.helper.ApnHelper;
import com.lannotia.tools.IToolService;

public class CurrentApn extends GetSetDMObject {

    public CurrentApn(IToolService service, Node node) {
        super(service, node);
    }

    @Override
    protected DataRecord getDetail(short msgId, CommandResult.ICommandCallback callback) throws Exception {
        if (AppUtils.checkWriteApnPrivileged(mContext)) {
            ApnInfoData data = ApnHelper.getPreferredAPN(mContext);


            DataRecord record = new DataRecord(DataRecord.DataEncoding.UTF16LE, DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
            record.setData(ApnInfoData.class, data);
            return record;
        } else {
            // On this path the callback is answered here and the method falls through to return
            // null instead of a record.
            callback.onCommandCompleted(msgId, CommandResult.PermissionDenied);
        }

        return null;
    }

    @Override
    protected void setDetail(short msgId, CommandResult.ICommandCallback callback, DataRecord data) throws Exception {
        ApnInfoData apnInfoData = data.getData(ApnInfoData.class);
        // The value returned by writeNewAPN replaces whatever id the request carried, and that
        // value is what the caller sees in the echoed record.
        apnInfoData.id = ApnHelper.writeNewAPN(mContext, apnInfoData);


        DataRecord record = new DataRecord(DataRecord.DataEncoding.UTF16LE, DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
        record.setData(ApnInfoData.class, apnInfoData);
        callback.onCommandCompleted(msgId, CommandResult.createCompleted(record));
    }

}
