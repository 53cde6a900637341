/*
 * Read-only node base: get calls the subclass's getDetail on the Task thread and reports a
 * non-null record as Completed, set answers NOT_SUPPORTED, and exec does nothing. It names no
 * agent and reports Read permission.
 */
package com.lannotia.diagnostics.mgmt.node;

import android.content.Context;
import android.os.AsyncTask;

import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult.ICommandCallback;
import com.lannotia.tools.IToolService;

import java.util.concurrent.ConcurrentHashMap;

public abstract class GetAndChildsDMO extends DMObject {

	protected GetAndChildsDMO(IToolService service, Node node) {
		super(service, node);

	}

	@Override
	public void exec(String caseId,short seq, CommandResult.ICommandCallback callback, DataRecord args) throws Exception {

	

	}

	@Override
	protected void processGet(short seq, ICommandCallback callback) {
		DataRecord data;
		try {
			data = getDetail(seq, callback);
			// A null record sends no completion here; getDetail receives the callback and can
			// report through it itself.
			if (data != null)
				callback.onCommandCompleted(seq, CommandResult.createCompleted(data));
		} catch (Exception e) {
			ApLog.printStackTrace(e);
			// Any exception from getDetail is logged and answered with the shared ERROR result.
			callback.onCommandCompleted(seq, CommandResult.ERROR);
		}

	}

	@Override
	protected void processSet(short seq, ICommandCallback callback, DataRecord value) {
		callback.onCommandCompleted(seq, CommandResult.NOT_SUPPORTED);
	}

	@Override
	public AsyncTask newPostTask(String caseId, String correlationId, ICommandCallback callback) {
		return null;
	}

	protected abstract DataRecord getDetail(short seq, CommandResult.ICommandCallback callback) throws Exception;

	@Override
	public boolean isPersist() {
		return false;
	}

	@Override
	public boolean isExecAsync() {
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
	public void getDynamicChildren(Context context, ConcurrentHashMap<String, Node> children) {
		

	}
}
