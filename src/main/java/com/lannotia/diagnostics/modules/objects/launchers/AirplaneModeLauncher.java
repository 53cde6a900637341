/*
 * Answers an execute command by opening the system's top-level Settings screen, then at once
 * reports success through the callback. Success means only that the launch was requested; nothing
 * checks what the user does on that screen.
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

public class AirplaneModeLauncher extends ExecuteSyncOnlyDMObject {

	public AirplaneModeLauncher(IToolService itoolService, Node node) {
		super(itoolService, node);
	}

	@Override
	public void execute(String caseId, short instance,
			CommandResult.ICommandCallback callback, DataRecord args) throws Exception {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        // FLAG_ACTIVITY_NEW_TASK is needed when an activity is started from a context that is not
        // itself an activity; Android rejects such launches without it.
        mContext.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        
        DataRecord responce = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.Binary);
        responce.setData(UINT_8.class, new UINT_8(true));
        callback.onCommandCompleted(instance, CommandResult.createCompleted(responce));
	}

}
