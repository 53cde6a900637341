/*
 * Execute-only node that kills the process whose PID is this node's id. Get and set always answer
 * NOT_SUPPORTED. exec parses the id and calls android.os.Process.killProcess. It reports
 * completion, or ERROR if anything throws, such as an id that is not a number.
 */
package com.lannotia.diagnostics.modules.objects.proc;

import android.content.Context;
import android.os.AsyncTask;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.DMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.mgmt.node.Permissions;
import com.lannotia.tools.IToolService;

import java.util.concurrent.ConcurrentHashMap;

/**
 *
 * Command to kill a process.
 *
 */
public class KillProcess extends DMObject {

	public KillProcess(IToolService service, Node node) {
		super(service, node);
	}

	@Override
	protected void processGet(short correlation, CommandResult.ICommandCallback callback) {
		callback.onCommandCompleted(correlation, CommandResult.NOT_SUPPORTED);
	}

	@Override
	protected void processSet(short correlation, CommandResult.ICommandCallback callback,
                              DataRecord value) {
		callback.onCommandCompleted(correlation, CommandResult.NOT_SUPPORTED);
	}

	@Override
	public void exec(String msgId, short correlation,
                     CommandResult.ICommandCallback callback, DataRecord args) throws Exception {
		// Exceptions are caught here, so exec does not throw despite its signature.
		try {
            // killProcess returns nothing, so completion only means the call returned, not that
            // the process ended. The platform also limits which processes an app may kill.
            android.os.Process.killProcess(Integer.parseInt(getId()));
            callback.onCommandCompleted(correlation, CommandResult.createCompleted(null));
		} catch (Exception e) {
			callback.onCommandCompleted(correlation, CommandResult.ERROR);
		}

	}

	@Override
	public AsyncTask newPostTask(String msgId, String sync,
                                 CommandResult.ICommandCallback callback) {
		return null;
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
	public Permissions getPermissions() {
		return Permissions.Execute;
	}

	@Override
	public String getAgent() {
		return null;
	}
}
