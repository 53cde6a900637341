package com.lannotia.diagnostics.mgmt.node;

import android.content.Context;
import android.os.AsyncTask;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.tools.IToolService;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Object only provides children; get, set and exec are not supported
 */
public abstract class OnlyChildrensDMObject extends DMObject {
	protected OnlyChildrensDMObject(IToolService serviceProxy, Node parentNode) {
		super(serviceProxy, parentNode);
	}

	/**
	 * Not persisted, so each refresh builds a new instance and runs fillChildrens again.
	 */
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
		// do nothing as object never need to be persist like getdetails there is
		// no need to return any agent
		return null;
	}

	@Override
	public boolean isExecAsync() {
		// execute is not supported
		return false;
	}

	@Override
	protected void processGet(short transactionId, CommandResult.ICommandCallback callback) {
		// do nothing as do not support
		callback.onCommandCompleted(transactionId, CommandResult.NOT_SUPPORTED);
	}

	@Override
	protected void processSet(short transactionId, CommandResult.ICommandCallback callback,
			DataRecord data) {
		// do nothing as do not support
		callback.onCommandCompleted(transactionId, CommandResult.NOT_SUPPORTED);
	}

	@Override
	public void exec(String caseId, final short transactionId,
			final CommandResult.ICommandCallback callback, DataRecord data) throws Exception {
		// do nothing as do not support
		callback.onCommandCompleted(transactionId, CommandResult.NOT_SUPPORTED);
	}

	@Override
	public AsyncTask newPostTask(String caseId, String params, CommandResult.ICommandCallback callback) {
		// do nothing as do not support
		return null;
	}

	/**
	 * Node.getChildren calls this for dynamic nodes, and Node.updateChildren calls it always.
	 */
	@Override
	public void getDynamicChildren(Context context, ConcurrentHashMap<String, Node> children) {
		fillChildrens(children);
	}

	/**
	 * Receives the node's own children map, so entries put here stay on the Node. Nothing in this
	 * class removes entries.
	 */
	protected abstract void fillChildrens(ConcurrentHashMap<String, Node> children);
}
