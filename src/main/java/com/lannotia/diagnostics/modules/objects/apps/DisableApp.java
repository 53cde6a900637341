package com.lannotia.diagnostics.modules.objects.apps;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.AppUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.CommandResult.ICommandCallback;
import com.lannotia.diagnostics.mgmt.node.ExecuteSyncOnlyDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.STRING_ASCII;
import com.lannotia.tools.IToolService;

/**
 * Disable
 * This node will be represented as an execute node which will have a string argument. The
 * string will be the full package name of the app to be disabled. This would be used to disable
 * the selected app on the device.
 */
public class DisableApp extends ExecuteSyncOnlyDMObject {

    public DisableApp(IToolService toolService, Node node) {
        super(toolService, node);
    }

    @Override
    public void execute(String correleationId, short seqNo, ICommandCallback callback,
                        DataRecord parameters) throws Exception {

        // The package name is read outside the try, so a missing or wrong-typed argument throws
        // out of execute instead of completing with ERROR.
        String packageName = new String();
        packageName = parameters.getData(STRING_ASCII.class).getData();

        try {
            // Without the privilege to change component enabled state, the request completes as
            // NOT_SUPPORTED. On success the result carries no data.
            if (AppUtils.checkChangeComponentEnabledStatePrivileged(mContext)) {
                AppUtils.getInstance(mContext).disableApp(packageName);
                callback.onCommandCompleted(seqNo,
                        CommandResult.createCompleted(null));
            } else {
                callback.onCommandCompleted(seqNo,
                        CommandResult.NOT_SUPPORTED);
            }
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
            callback.onCommandCompleted(seqNo, CommandResult.ERROR);

        }
    }
}
