/*
 * Answers an execute command by opening the system data roaming settings screen, then reports
 * completion with a one-byte true value through the callback in the same call.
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

public class DataRoamingLauncher extends ExecuteSyncOnlyDMObject {

	public DataRoamingLauncher(IToolService toolService, Node node) {
		super(toolService, node);
	}
	
	@Override
	public void execute(String caseId, short instance,
			CommandResult.ICommandCallback callback, DataRecord args) throws Exception {
        Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
        mContext.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        DataRecord responce = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.Binary);
        responce.setData(UINT_8.class, new UINT_8(true));
        // The callback runs right after startActivity returns; if the launch throws, for example
        // when no activity handles the action, the exception propagates and no completion is sent.
        callback.onCommandCompleted(instance, CommandResult.createCompleted(responce));
	}

}
