/*
 * Exposes the airplane-mode setting as a readable and writable one-byte flag. getDetail reads the
 * system setting and returns true when it equals 1. setDetail applies the requested state through
 * ConnectivityManager, reads the setting back to confirm it, and reports the outcome through the
 * command callback instead of a return value. On platforms above P without network-settings
 * access, it opens the airplane-mode settings screen instead.
 */
package com.lannotia.diagnostics.modules.objects.net;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;

import com.lannotia.core.utils.AppUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.GetSetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.tools.IToolService;

public class AirPlaneMode extends GetSetDMObject {

	public AirPlaneMode(IToolService service, Node node) {
		super(service, node);
	}

	@Override
	protected DataRecord getDetail(short correlation, CommandResult.ICommandCallback callback) throws Exception {

		// Settings.Global exists from API 17, the first level above JELLY_BEAN. getInt without a
		// default throws SettingNotFoundException when the key is absent, and that exception
		// leaves getDetail.
		int enabled = Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN ? Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON) :
				Settings.System.getInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON);
		UINT_8 enable = new UINT_8(enabled == 1);
		DataRecord rec = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.Binary);
		rec.setData(UINT_8.class, enable);
		return rec;
	}

	@Override
	protected void setDetail(short correlation, CommandResult.ICommandCallback callback, DataRecord value) throws Exception {
		UINT_8 value_enable = value.getData(UINT_8.class);
		// Writes need API 19 or later plus the privileged connectivity check. Failing either
		// reports NOT_SUPPORTED without touching the setting.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (AppUtils.checkConnectivityInternalPriveleged(mContext)) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && !AppUtils.checkNetworkSettings(mContext)) {
                    // Without network settings access, open the airplane mode settings screen instead
                    Intent intent = new Intent();
                    // Starting an activity from a Context that is not an Activity requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                    mContext.startActivity(intent);
					// Completion is reported as soon as the screen is launched; the requested
					// value is not applied by this branch.
					callback.onCommandCompleted(correlation,
							CommandResult.createCompleted(null));
				} else {
					ConnectivityManager mgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
					mgr.setAirplaneMode(value_enable.getData().intValue() == 1);
					int enabled = Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON);
					// Compares the raw requested number with the stored setting. A request of 2
					// turns airplane mode off, the setting reads back 0, and 0 != 2 yields ERROR.
					if (enabled == value_enable.getData().intValue()) {
						callback.onCommandCompleted(correlation,
								CommandResult.createCompleted(null));
					} else {
						callback.onCommandCompleted(correlation,
								CommandResult.ERROR);
					}
				}
			} else {
				callback.onCommandCompleted(correlation, CommandResult.NOT_SUPPORTED);
			}
		} else {
			callback.onCommandCompleted(correlation, CommandResult.NOT_SUPPORTED);
		}
	}
}
