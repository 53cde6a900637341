package com.lannotia.diagnostics.mgmt.node;

import android.content.Context;
import android.os.AsyncTask;

import com.lannotia.core.exceptions.PlatformSignatureException;
import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.tools.IToolService;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Object can only handle Get request, and everything else will be omitted
 */
public abstract class GetDMObject extends DMObject {

	protected GetDMObject(IToolService serviceProxy, Node parentNode) {
		super(serviceProxy, parentNode);
	}

	/**
	 * Node.getDMInstance caches only persistent objects, so each lookup builds a new instance.
	 */
	@Override
	public boolean isPersist() {
		// object never needs to be persisted, it is always created on the fly
		return false;
	}

	@Override
	public Permissions getPermissions() {
		// Read has ordinal 4, which Node.getPermission reports as the node's permission.
		return Permissions.Read;
	}

	@Override
	public String getAgent() {
		// do nothing as object never need to be persist like getdetails there is
		// no need to return any agent
		return null;
	}

	/**
	 * Return null when there is no value; processGet then replies NOT_SUPPORTED. Any other
	 * exception is answered with ERROR.
	 */
	public abstract DataRecord getData() throws Exception;

	@Override
	protected void processGet(short transactionId, CommandResult.ICommandCallback callback) {
		// Every path ends in exactly one onCommandCompleted call, so each transactionId always
		// gets a reply.
		try {
			DataRecord res = getData();
			if (res != null) {
				CommandResult cmRes = CommandResult.createCompleted(res);
				callback.onCommandCompleted(transactionId, cmRes);
			} else {
				callback.onCommandCompleted(transactionId,
						CommandResult.NOT_SUPPORTED);
			}
		} catch (PlatformSignatureException e) {
			// This handler sits ahead of the general one so that a platform signature failure
			// reads as NOT_SUPPORTED rather than ERROR.
			ApLog.printStackTrace(e);
			CommandResult cmRes = CommandResult.NOT_SUPPORTED;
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

	@Override
	public void getDynamicChildren(Context context,
			ConcurrentHashMap<String, Node> children) {
		// object never have any child
	}

	@Override
	public boolean isExecAsync() {
		// execute is not supported, if any request its an error as new for get
		// only, so never should be used form *exec*
		return false;
	}
}
