/*
 * Answers an execute command by opening the system screen for inserting a new carrier access point
 * entry, then reports a one-byte true result through the callback without waiting for the user.
 */
package com.lannotia.diagnostics.modules.objects.launchers;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.ExecuteSyncOnlyDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.tools.IToolService;

public class ApnSettingsLauncher extends ExecuteSyncOnlyDMObject {

	public ApnSettingsLauncher(IToolService itoolService, Node node) {
		super(itoolService, node);
	}

	/**
	 * Telephony.Carriers first appeared in API level 19, so this annotation marks the method as
	 * needing at least that level; it adds no runtime version check.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void execute(String caseId, short instance,
			CommandResult.ICommandCallback callback, DataRecord args) throws Exception {
        Intent intent = new Intent(Intent.ACTION_INSERT, Telephony.Carriers.CONTENT_URI);
        mContext.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        DataRecord responce = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.Binary);
        responce.setData(UINT_8.class, new UINT_8(true));
        callback.onCommandCompleted(instance, CommandResult.createCompleted(responce));
	}

}
