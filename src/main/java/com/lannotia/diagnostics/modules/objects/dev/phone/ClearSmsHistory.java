package com.lannotia.diagnostics.modules.objects.dev.phone;

import android.provider.Telephony;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.ExecuteSyncOnlyDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.tools.IToolService;

/**
 * phone/messages/sms/history/clear: deletes every SMS. Only the default SMS app may write the
 * messages; for any other app the answer is PermissionDenied.
 */
public class ClearSmsHistory extends ExecuteSyncOnlyDMObject {

    public ClearSmsHistory(IToolService toolService, Node node) {
        super(toolService, node);
    }

    @Override
    public void execute(String caseId, short seq, CommandResult.ICommandCallback callback, DataRecord args)
            throws Exception {
        if (!mContext.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(mContext))) {
            callback.onCommandCompleted(seq, CommandResult.PermissionDenied);
            return;
        }
        mContext.getContentResolver().delete(Telephony.Sms.CONTENT_URI, null, null);
        callback.onCommandCompleted(seq, CommandResult.createCompleted(null));
    }
}
