package com.lannotia.diagnostics.modules.objects.dev.radio.wifi;

import android.provider.Settings;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.GetSetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.tools.IToolService;

/**
 * Reports whether Wi-Fi calling is enabled; setting it is not supported.
 */
public class VoiceRoutedWifi extends GetSetDMObject {

	public VoiceRoutedWifi(IToolService toolService, Node node) {
		super(toolService, node);
	}

	@Override
	public DataRecord getDetail(short seqNo, CommandResult.ICommandCallback callback)
			throws Exception {
		DataRecord dataRecord = new DataRecord(DataRecord.DataEncoding.NONE,
				DataRecord.DataCompression.None, DataRecord.DataSerialization.Binary);
		// With a default of 0, an absent key reads as 0. Any value other than 1 reports FALSE.
		int enabled = Settings.Global.getInt(mContext
				.getContentResolver(), "wfc_ims_enabled", 0);
		UINT_8 state = enabled == 1 ? UINT_8.TRUE : UINT_8.FALSE;
		dataRecord.setData(UINT_8.class, state);
		return dataRecord;
	}

	@Override
	protected void setDetail(short seqNo, CommandResult.ICommandCallback callback,
			DataRecord value) throws Exception {
		// Every set request is answered NOT_SUPPORTED without changing anything.
		callback.onCommandCompleted(seqNo, CommandResult.NOT_SUPPORTED);
	}

}
