package com.lannotia.diagnostics.modules.objects.dev.phone;

import android.provider.CallLog;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.ExecuteSyncOnlyDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.tools.IToolService;

/**
 * phone/call/history/clear: deletes every call log entry. Without the call log permission the
 * provider refuses and the answer is PermissionDenied.
 */
public class ClearCallHistory extends ExecuteSyncOnlyDMObject {

    public ClearCallHistory(IToolService toolService, Node node) {
        super(toolService, node);
    }

    @Override
    public void execute(String caseId, short seq, CommandResult.ICommandCallback callback, DataRecord args)
            throws Exception {
        try {
            mContext.getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
            callback.onCommandCompleted(seq, CommandResult.createCompleted(null));
        } catch (SecurityException e) {
            callback.onCommandCompleted(seq, CommandResult.PermissionDenied);
        }
    }
}
