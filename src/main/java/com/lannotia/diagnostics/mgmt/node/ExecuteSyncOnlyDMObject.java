/*
 * Node base for commands that only execute: get and set answer NOT_SUPPORTED, no agent is named
 * and isExecAsync is false, so DMObject.exec runs a pooled Task that lands in execute, the one
 * method subclasses supply. A non-zero ExecutionPolicy still selects the asynchronous path, where
 * the null agent gives NOT_SUPPORTED.
 */
package com.lannotia.diagnostics.mgmt.node;

import android.content.Context;
import android.os.AsyncTask;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult.ICommandCallback;
import com.lannotia.tools.IToolService;

import java.util.concurrent.ConcurrentHashMap;

public abstract class ExecuteSyncOnlyDMObject extends DMObject {

	public ExecuteSyncOnlyDMObject(IToolService service, Node node) {
		super(service, node);

	}

	@Override
	protected void processGet(short seq, ICommandCallback callback) {
		callback.onCommandCompleted(seq, CommandResult.NOT_SUPPORTED);

	}

	@Override
	protected void processSet(short seq, ICommandCallback callback, DataRecord value) {
		callback.onCommandCompleted(seq, CommandResult.NOT_SUPPORTED);
	}

	@Override
	public void exec(final String caseId, final short seq, final ICommandCallback callback, final DataRecord args)
			throws Exception {
		
		// Runs on the Task's pool thread; an exception thrown here becomes an ERROR completion in
		// the Task.
		execute(caseId, seq, callback, args);
	}

	@Override
	public AsyncTask newPostTask(String caseId, String correlationId, ICommandCallback callback) {
		return null;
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
	public Permissions getPermissions() {
		
		return Permissions.Execute;
	}

	@Override
	public String getAgent() {
		return null;
	}

	@Override
	public void getDynamicChildren(Context context, ConcurrentHashMap<String, Node> children) {
		

	}

	public abstract void execute(String caseId, short seq, ICommandCallback callback, DataRecord args) throws Exception;

}
