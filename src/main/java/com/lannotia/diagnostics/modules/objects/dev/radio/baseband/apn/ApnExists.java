/*
 * Checks whether an access point with the same APN name already exists for the MCC and MNC given
 * in the request's ApnInfoData. It replies with that entry's id as a 16-bit integer, or -1 when
 * nothing matches. Without the APN write privilege it replies NOT_SUPPORTED, and any exception
 * during the lookup is logged and turned into ERROR.
 */
package com.lannotia.diagnostics.modules.objects.dev.radio.baseband.apn;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.AppUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.ExecuteSyncOnlyDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.ApnInfoData;
import com.lannotia.diagnostics.modules.helper.ApnHelper;
import com.lannotia.messages.datatype.INT_16;
import com.lannotia.tools.IToolService;

import java.util.List;

public class ApnExists extends ExecuteSyncOnlyDMObject {

    public ApnExists(IToolService service, Node node) {
        super(service, node);

    }

    @Override
    public void execute(String caseId, short msgId, CommandResult.ICommandCallback callback, DataRecord data) throws Exception {
        if (!AppUtils.checkWriteApnPrivileged(mContext)) {
            callback.onCommandCompleted(msgId, CommandResult.NOT_SUPPORTED);
        } else {
            try {
                INT_16 value = new INT_16();
                // -1 stays as the reply when no candidate matches, including when the list for
                // that MCC and MNC is empty.
                value.setData((short) -1);
                DataRecord rec = new DataRecord(DataRecord.DataCompression.None, DataRecord.DataSerialization.Binary);

                ApnInfoData currentApn = data.getData(ApnInfoData.class);
                List<ApnInfoData> apnData = ApnHelper.readAccesspoints(mContext, currentApn.mcc, currentApn.mnc);
                if (apnData.size() > 0) {
                    for (ApnInfoData tempDt : apnData) {
                        // Names are compared ignoring case and the first match wins; for example,
                        // a request for "Internet" matches a stored "internet".
                        if (tempDt.apn.equalsIgnoreCase(currentApn.apn)) {
                            // The cast keeps only the low 16 bits of the id, so an id of 40000
                            // would be sent as -25536.
                            value.setData((short) tempDt.id);
                            break;
                        }
                    }
                }

                rec.setData(INT_16.class, value);
                callback.onCommandCompleted(msgId, CommandResult.createCompleted(rec));

            } catch (Exception ex) {
                ApLog.printStackTrace(ex);
                callback.onCommandCompleted(msgId, CommandResult.ERROR);
            }
        }
    }


}
