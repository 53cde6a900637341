/*
 * Answers an execute command by opening a Settings activity named by explicit package and class,
 * then reports a one-byte true result through the callback.
 */
package com.lannotia.diagnostics.modules.objects.launchers;

import android.content.Intent;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.ExecuteSyncOnlyDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.tools.IToolService;

public class HotspotSettingsLauncher extends ExecuteSyncOnlyDMObject {

	public HotspotSettingsLauncher(IToolService toolService, Node node) {
		super(toolService, node);
	}

	@Override
	public void execute(String caseId, short instance,
			CommandResult.ICommandCallback callback, DataRecord args) throws Exception {
    	Intent intent = new Intent();
        // An explicit component skips intent resolution, so the launch depends on that exact class
        // existing in the installed Settings app; if it is absent, startActivity throws and
        // execute ends before any callback.
        intent.setClassName("com.android.settings","com.android.settings.TetherSettings");
    	mContext.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    	DataRecord responce = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.Binary);
    	responce.setData(UINT_8.class, new UINT_8(true));
    	callback.onCommandCompleted(instance, CommandResult.createCompleted(responce));
	}
}
