/*
 * Reads and writes the system haptic-feedback setting as a 0/1 flag. getDetail returns whether
 * Settings.System.HAPTIC_FEEDBACK_ENABLED equals 1. setDetail writes the received value, reads it
 * back, and reports completion or error through the callback.
 */
package com.lannotia.diagnostics.modules.objects.dev.audio;

import android.provider.Settings;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.GetSetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.tools.IToolService;

/**
 * The Class Haptic.
 */
public class Haptic extends GetSetDMObject {

	/**
	 * Instantiates a new haptic.
	 * 
	 * @param toolService
	 *            the tools
	 * @param node
	 *            the node information
	 */
	public Haptic(IToolService toolService, Node node) {
		super(toolService, node);
	}

	@Override
	protected DataRecord getDetail(short sequenceNo, CommandResult.ICommandCallback callback)
			throws Exception {
		// getInt without a default throws Settings.SettingNotFoundException when the setting is
		// absent, and that exception propagates out of getDetail.
		int result = Settings.System.getInt(mContext.getContentResolver(),
				Settings.System.HAPTIC_FEEDBACK_ENABLED);
		// Only a stored value of exactly 1 counts as enabled; 0 or any other number gives false.
		UINT_8 value = new UINT_8(result == 1 ? true : false);
		DataRecord ret = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.Binary);
		ret.setData(UINT_8.class, value);
		return ret;
	}

	@Override
	protected void setDetail(short sequenceNo, CommandResult.ICommandCallback callback,
			DataRecord data) throws Exception {
		// The received number is written unchanged, so a value such as 2 is stored as 2 and then
		// matches on read-back.
		UINT_8 uint8 = data.getData(UINT_8.class);
		Settings.System.putInt(mContext.getContentResolver(),
				Settings.System.HAPTIC_FEEDBACK_ENABLED, uint8.getData()
						.intValue());
		// Success is judged by reading the setting back, not by the return value of putInt.
		int check = Settings.System.getInt(mContext.getContentResolver(),
				Settings.System.HAPTIC_FEEDBACK_ENABLED);
		// A match reports CommandResult.createCompleted(null); any difference reports
		// CommandResult.ERROR.
		if (check == uint8.getData().intValue())
			callback.onCommandCompleted(sequenceNo,
					CommandResult.createCompleted(null));
		else
			callback.onCommandCompleted(sequenceNo, CommandResult.ERROR);
	}

}
