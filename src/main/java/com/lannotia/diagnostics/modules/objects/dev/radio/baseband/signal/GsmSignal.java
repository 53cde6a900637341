/*
 * Exposes the current GSM signal reading as a read-only node. A get request reads the
 * SignalStrength snapshot from the "default" PhoneListener and copies five GSM values into a
 * GsmSignalData: ASU level, bit error rate, dBm, level and raw strength. It replies with a
 * GZip-compressed JSON record. Exec and set requests are answered with NOT_SUPPORTED.
 */
package com.lannotia.diagnostics.modules.objects.dev.radio.baseband.signal;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.SignalStrength;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.DMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.mgmt.node.Permissions;
import com.lannotia.diagnostics.modules.data.GsmSignalData;
import com.lannotia.diagnostics.modules.helper.PhoneListener;
import com.lannotia.tools.IToolService;

import java.util.concurrent.ConcurrentHashMap;

/**
 *@file GsmSignal.java
 *@brief Class representing GSM signal.
 */
public class GsmSignal extends DMObject {

	public GsmSignal(IToolService service, Node node) {
		super(service, node);
	}

	/**
	 * Every exec request is refused directly in this call by handing the same seqNo and
	 * NOT_SUPPORTED to the callback, whatever the context or data.
	 */
	public void exec(String context, short seqNo, final CommandResult.ICommandCallback callback, DataRecord data) throws Exception {
		callback.onCommandCompleted(seqNo, CommandResult.NOT_SUPPORTED);
	}
	
	@Override
	protected void processGet(short seqNo, CommandResult.ICommandCallback callback) {
		// This read happens before the try block, so an exception while fetching or reading the
		// SignalStrength goes to the caller and does not become an ERROR reply.
		SignalStrength s = PhoneListener.getInstance("default", mContext).getSignalStrengths();
		GsmSignalData data = new GsmSignalData();
		data.asu = s.getGsmAsuLevel();
		data.bitErrorRate = s.getGsmBitErrorRate();
		data.dbm = s.getGsmDbm();
		data.level = s.getGsmLevel();
		data.strength = s.getGsmSignalStrength();
		
		// Only a failure while creating or filling the record becomes ERROR. The seqNo is echoed
		// either way so the reply matches its request.
		try {
			DataRecord record = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
			record.setData(GsmSignalData.class, data);
			callback.onCommandCompleted(seqNo, CommandResult.createCompleted(record));
		} catch (Exception e) {
			callback.onCommandCompleted(seqNo, CommandResult.ERROR);
		}
	}
	
	@Override
	protected void processSet(short seqNo, CommandResult.ICommandCallback callback, DataRecord rec) {
		callback.onCommandCompleted(seqNo, CommandResult.NOT_SUPPORTED);
	}
	
	@Override
	public void getDynamicChildren(Context context,
			ConcurrentHashMap<String, Node> nodes) {
	}

	@Override
	public boolean isPersist() {
		return false;
	}

	@Override
	public boolean isExecAsync() {
		return false;
	}

	@Override
	public String getAgent() {
		return null;
	}

	/**
	 * Read is the only permission returned, which agrees with exec and processSet refusing every
	 * write or command.
	 */
	@Override
	public Permissions getPermissions() {
		return Permissions.Read;
	}

	/**
	 * No post task is supplied; null is returned for any context, correlation value or callback.
	 */
	@Override
	public AsyncTask newPostTask(String ctxt, String corr,
			CommandResult.ICommandCallback callback) {
		return null;
	}
}
