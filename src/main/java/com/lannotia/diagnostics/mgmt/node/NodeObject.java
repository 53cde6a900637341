package com.lannotia.diagnostics.mgmt.node;

import android.content.Context;
import android.os.AsyncTask;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.tools.IToolService;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Dm object help handle general node
 */
public class NodeObject extends DMObject {
	private Node node;
	/**
	 * Node.getDMInstance uses this for any node without a class path. Since isPersist is false, a
	 * new instance is made on each lookup.
	 */
	public NodeObject(IToolService serviceProxy, Node node) {
		super(serviceProxy, node);
		this.node = node;
	}

	@Override
	public boolean isPersist() {
		return false;
	}

	@Override
	public void getDynamicChildren(Context context, ConcurrentHashMap<String, Node> children) {
		// as this object always return static node list so no need to update
		// anything here
	}

	@Override
	public Permissions getPermissions() {
		return Permissions.Read;
	}

	@Override
	public String getAgent() {
		// as this object always return static node list so no need to have any
		// agent here
		return null;
	}

	@Override
	public boolean isExecAsync() {
		// as this object always return result immediately so no need to have
		// any too lengthy process
		return false;
	}

	@Override
	public AsyncTask newPostTask(String caseId, String param, CommandResult.ICommandCallback callback) {
		// do nothing as do not support
		return null;
	}

	public void setNode(Node node) {
		this.node = node;
	}
	@Override
	protected void processGet(short transactionId, CommandResult.ICommandCallback callback) {
		// The reply describes the node's name, class path, permission and child names. Listing the
		// children may trigger a dynamic refresh.
		NodeInfo nodeInfo = new NodeInfo(toolService, node, getPermissions());
		DataRecord record = new DataRecord(DataRecord.DataEncoding.UTF16LE, DataRecord.DataCompression.GZip, DataRecord.DataSerialization.XML);

		// A failure while filling the record is answered with ERROR and is not logged.
		try {
			record.setData(nodeInfo.getClass(), nodeInfo);
			CommandResult result = CommandResult.createCompleted(record);
			callback.onCommandCompleted(transactionId, result);
		} catch (Exception e) {
			callback.onCommandCompleted(transactionId, CommandResult.ERROR);
		}
	}

	@Override
	protected void processSet(short transactionId, CommandResult.ICommandCallback callback,
			DataRecord val) {
		callback.onCommandCompleted(transactionId, CommandResult.NOT_SUPPORTED);
	}

	@Override
	public void exec(String caseId, short transactionId, CommandResult.ICommandCallback callback,
			DataRecord data) {
		callback.onCommandCompleted(transactionId, CommandResult.NOT_SUPPORTED);
	}
}
