package com.lannotia.diagnostics.modules.objects.dev.phone;

import android.content.Intent;
import android.net.Uri;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.ExecuteSyncOnlyDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.STRING_UNICODE;
import com.lannotia.tools.IToolService;

/**
 * phone/call/dial: opens the dialer with the number the request carries; the user places the
 * call.
 */
public class DialNumber extends ExecuteSyncOnlyDMObject {

    public DialNumber(IToolService toolService, Node node) {
        super(toolService, node);
    }

    @Override
    public void execute(String caseId, short seq, CommandResult.ICommandCallback callback, DataRecord args)
            throws Exception {
        String number = args.getData(STRING_UNICODE.class).getData();
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
        mContext.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        callback.onCommandCompleted(seq, CommandResult.createCompleted(null));
    }
}
