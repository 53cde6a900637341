/*
 * Answers an execute command by opening the system Wi-Fi settings screen, then reports completion
 * with a one-byte true value through the callback.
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

public class WiFiSettingsLauncher extends ExecuteSyncOnlyDMObject{

	public WiFiSettingsLauncher(IToolService toolService, Node node) {
		super(toolService, node);
	}

	@Override
	public void execute(String caseId, short instance,
			CommandResult.ICommandCallback callback, DataRecord args) throws Exception {
    	
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // NEW_TASK lets this launch work from a context that is not an activity.
        mContext.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        
        // The result is built only after startActivity returns, so a failed launch throws out of
        // execute instead of reporting success.
        DataRecord responce = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.Binary);
        responce.setData(UINT_8.class, new UINT_8(true));
        callback.onCommandCompleted(instance, CommandResult.createCompleted(responce));
	}
}
