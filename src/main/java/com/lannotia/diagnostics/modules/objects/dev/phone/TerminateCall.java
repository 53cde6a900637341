package com.lannotia.diagnostics.modules.objects.dev.phone;

import android.content.Context;
import android.telecom.TelecomManager;

import com.lannotia.core.utils.AppUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.ExecuteSyncOnlyDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.tools.IToolService;

/**
 * phone/call/terminate: ends the ongoing call. Needs the privileged phone state permission;
 * without it the answer is NOT_SUPPORTED, and with no call to end it is ERROR.
 */
public class TerminateCall extends ExecuteSyncOnlyDMObject {

    public TerminateCall(IToolService toolService, Node node) {
        super(toolService, node);
    }

    @Override
    public void execute(String caseId, short seq, CommandResult.ICommandCallback callback, DataRecord args)
            throws Exception {
        if (!AppUtils.checkTerminateCallPrivileged(mContext)) {
            callback.onCommandCompleted(seq, CommandResult.NOT_SUPPORTED);
            return;
        }
        TelecomManager telecomManager = (TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE);
        callback.onCommandCompleted(seq, telecomManager.endCall()
                ? CommandResult.createCompleted(null) : CommandResult.ERROR);
    }
}
