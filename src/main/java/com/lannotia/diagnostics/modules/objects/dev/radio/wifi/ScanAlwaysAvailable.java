/*
 * Serves the scan-always-available flag as one binary byte. getDetail reads the flag from
 * WifiManager. setDetail writes the global setting, which needs the secure-settings permission.
 */
package com.lannotia.diagnostics.modules.objects.dev.radio.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.AppUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.GetSetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.tools.IToolService;

/**
 * Reports and sets whether Wi-Fi scanning is always available.
 */
public class ScanAlwaysAvailable extends GetSetDMObject {

	public ScanAlwaysAvailable(IToolService toolService, Node node) {
		super(toolService, node);
	}

	@Override
	public DataRecord getDetail(short seqNo, CommandResult.ICommandCallback callback)
			throws Exception {
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		DataRecord dataRecord = new DataRecord(DataRecord.DataEncoding.NONE,
				DataRecord.DataCompression.None, DataRecord.DataSerialization.Binary);
		// isScanAlwaysAvailable exists from API 18, and earlier versions always report TRUE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			UINT_8 state = wifiManager.isScanAlwaysAvailable() ? UINT_8.TRUE
					: UINT_8.FALSE;
			dataRecord.setData(UINT_8.class, state);
		} else {
			dataRecord.setData(UINT_8.class, UINT_8.TRUE);
		}
		return dataRecord;
	}

	@Override
	public void setDetail(short seqNo, CommandResult.ICommandCallback callback,
			DataRecord value) throws Exception {
		try {
			// Without the secure-settings permission, NOT_SUPPORTED is reported and nothing is
			// written. Any exception while writing is logged and reported as ERROR.
			if (AppUtils.checkSecureSettings(mContext)){
				WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
				UINT_8 setScan = value.getData(UINT_8.class);
				// Any non-zero byte writes 1 and zero writes 0. The value is then read back
				// through WifiManager only for the log. On success this method sends no completion
				// callback.
				Settings.Global.putInt(mContext.getContentResolver(), "wifi_scan_always_enabled", setScan.getData().byteValue() != 0 ? 1: 0);
				ApLog.i("Get " + wifiManager.isScanAlwaysAvailable());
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
