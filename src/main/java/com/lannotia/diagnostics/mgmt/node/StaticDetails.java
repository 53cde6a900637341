/*
 * Read-only handler whose get replies with the value of getId() wrapped as a Unicode string
 * record. It is never kept on its node, adds no children and runs nothing asynchronously.
 */
package com.lannotia.diagnostics.mgmt.node;

import android.content.Context;
import android.os.AsyncTask;

import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.messages.datatype.STRING_UNICODE;
import com.lannotia.tools.IToolService;

import java.util.concurrent.ConcurrentHashMap;

public class StaticDetails extends DMObject {

	public StaticDetails(IToolService serviceProxy, Node parentNode) {
		super(serviceProxy, parentNode);
	}

	@Override
	public boolean isPersist() {
		return false;
	}

	@Override
	public Permissions getPermissions() {
		return Permissions.Read;
	}

	@Override
	public String getAgent() {
		return null;
	}

	@Override
	protected void processGet(short transactionId, CommandResult.ICommandCallback callback) {
		// Any failure while building or sending the record is logged and reported as ERROR.
		try {
			STRING_UNICODE val = new STRING_UNICODE();
			val.setData(getId());

			// Uses the default DataRecord settings, unlike NodeObject, which sets its encoding,
			// compression and serialization explicitly.
			DataRecord res = new DataRecord();
			res.setData(STRING_UNICODE.class, val);
			CommandResult cmRes = CommandResult.createCompleted(res);
			callback.onCommandCompleted(transactionId, cmRes);

		} catch (Exception e) {
			ApLog.printStackTrace(e);
			CommandResult cmRes = CommandResult.ERROR;
			callback.onCommandCompleted(transactionId, cmRes);
		}
	}

	@Override
	protected void processSet(short transactionId, CommandResult.ICommandCallback callback,
			DataRecord val) {
	}

	@Override
	public void exec(String caseId, short transactionId,
			CommandResult.ICommandCallback callback, DataRecord param) throws Exception {
	}

	@Override
	public boolean isExecAsync() {
		return false;
	}

	/**
	 * Returns no post task, so no background work is started for this node.
	 */
	@Override
	public AsyncTask newPostTask(String caseId, String params, CommandResult.ICommandCallback callback) {
		return null;
	}

	@Override
	public void getDynamicChildren(Context context,
			ConcurrentHashMap<String, Node> children) {
	}
}
