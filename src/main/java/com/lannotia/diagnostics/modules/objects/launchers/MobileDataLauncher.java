/*
 * Answers an execute command by opening the top-level Settings screen named by ACTION_SETTINGS,
 * then reports a one-byte true result through the callback without waiting for the user.
 */
package com.lannotia.diagnostics.modules.objects.launchers;

import android.content.Intent;
import android.provider.Settings;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.ExecuteSyncOnlyDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.tools.IToolService;

public class MobileDataLauncher extends ExecuteSyncOnlyDMObject {

	public MobileDataLauncher(IToolService toolService, Node node) {
		super(toolService, node);
	}

	@Override
	public void execute(String caseId, short instance,
			CommandResult.ICommandCallback callback, DataRecord args) throws Exception {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        mContext.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        DataRecord responce = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.Binary);
        responce.setData(UINT_8.class, new UINT_8(true));
        // The instance value received by execute is passed back with the result; caseId and args
        // are not read anywhere in this method.
        callback.onCommandCompleted(instance, CommandResult.createCompleted(responce));
	}
}
