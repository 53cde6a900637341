/*
 * Answers an execute command by opening the system location source settings screen and reporting a
 * one-byte true result through the callback.
 */
package com.lannotia.diagnostics.modules.objects.launchers;

import android.content.Intent;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.ExecuteSyncOnlyDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.tools.IToolService;

public class LocationServiceLauncher extends ExecuteSyncOnlyDMObject {

	public LocationServiceLauncher(IToolService toolService, Node node) {
		super(toolService, node);
	}

	@Override
	public void execute(String caseId, short instance,
			CommandResult.ICommandCallback callback, DataRecord args) throws Exception {
		Intent callGPSSettingIntent = new Intent(
				android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		mContext.startActivity(callGPSSettingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    	// The response uses GZip compression and binary serialization and carries a single UINT_8
    	// set to true, the same shape the other launchers in this package return, so callers can
    	// read them all alike.
    	DataRecord responce = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.Binary);
    	responce.setData(UINT_8.class, new UINT_8(true));
    	callback.onCommandCompleted(instance, CommandResult.createCompleted(responce));
	}
}
