package com.lannotia.diagnostics.mgmt.node;

import android.content.Context;
import android.os.AsyncTask;

import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.tools.IToolService;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Object supports Get and Set
 */
public abstract class GetSetDMObject extends DMObject {
	public GetSetDMObject(IToolService serviceProxy, Node parentNode) {
		super(serviceProxy, parentNode);
	}

	/**
	 * Not cached by Node.getDMInstance, so any state kept in fields is lost between requests.
	 */
	@Override
	public boolean isPersist() {
		return false;
	}

	@Override
	public Permissions getPermissions() {
		// ReadWrite has ordinal 6, so Node.getPermission reports both the read and the write bit.
		return Permissions.ReadWrite;
	}

	@Override
	public String getAgent() {
		// do nothing as object never need to be persist like getdetails there is
		// no need to return any agent
		return null;
	}

	@Override
	public void getDynamicChildren(Context context,
			ConcurrentHashMap<String, Node> children) {
		// do nothing as object do not have more then default childrens; so no need to
		// update the list here
	}

	@Override
	public boolean isExecAsync() {
		// execute is not supported, if any request its an error as new for
		// get and set only, so never should be used form *exec*
		return false;
	}

	/**
	 * An exception here aborts the set, skips the read-back, and the reply becomes ERROR.
	 */
	protected abstract void setDetail(short transactionId, CommandResult.ICommandCallback callback, DataRecord data) throws Exception;

	/**
	 * Returning null means there is no value; processGet maps it to NOT_SUPPORTED.
	 */
	protected abstract DataRecord getDetail(short transactionId, CommandResult.ICommandCallback callback) throws Exception;

	@Override
	protected void processGet(short transactionId, CommandResult.ICommandCallback callback) {
		try {
			DataRecord val = getDetail(transactionId, callback);
			if (val != null) {
				CommandResult res = CommandResult.createCompleted(val);
				callback.onCommandCompleted(transactionId, res);
			} else {
				callback.onCommandCompleted(transactionId, CommandResult.NOT_SUPPORTED);
			}
		} catch (Exception e) {
			ApLog.printStackTrace(e);
			CommandResult res = CommandResult.ERROR;
			callback.onCommandCompleted(transactionId, res);
		}
	}

	@Override
	protected void processSet(short transactionId, CommandResult.ICommandCallback callback,
			DataRecord data) {
		try {
			// The set runs first, then the value is read back. The completed reply therefore
			// carries the state after the write, not an echo of the request.
			setDetail(transactionId, callback, data);
			DataRecord detail = getDetail(transactionId, callback);
			CommandResult res = CommandResult.createCompleted(detail);
			callback.onCommandCompleted(transactionId, res);
		} catch (Exception e) {
			ApLog.printStackTrace(e);
			CommandResult res = CommandResult.ERROR;
			callback.onCommandCompleted(transactionId, res);
		}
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
}
