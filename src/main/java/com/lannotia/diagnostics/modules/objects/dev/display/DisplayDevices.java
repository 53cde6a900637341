/*
 * Exposes the device's displays as a read-only node: a get reports how many display IDs the
 * platform display manager lists, and child discovery builds one node per display ID backed by
 * DisplayDevice. Set and exec both answer NOT_SUPPORTED, and no post task is offered.
 */
package com.lannotia.diagnostics.modules.objects.dev.display;

import android.content.Context;
import android.hardware.display.DisplayManagerGlobal;
import android.os.AsyncTask;

import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.CommandResult.ICommandCallback;
import com.lannotia.diagnostics.mgmt.node.DMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.mgmt.node.Permissions;
import com.lannotia.messages.datatype.UINT_32;
import com.lannotia.messages.datatype.unsigned.UnsignedInteger;
import com.lannotia.tools.IToolService;

import java.util.concurrent.ConcurrentHashMap;

public class DisplayDevices extends DMObject {

	public DisplayDevices(IToolService service, Node node) {
		super(service, node);
	}

	@Override
	protected void processGet(short id, ICommandCallback callback) {
		// The ID query sits outside the try, so a failure here leaves processGet by exception
		// instead of reporting ERROR through the callback.
		int[] ids = DisplayManagerGlobal.getInstance().getDisplayIds();
		try {
			UINT_32 response = new UINT_32();
			// Only the count is sent; for example, displays with IDs 0 and 1 give the value 2.
			response.setData(new UnsignedInteger(ids.length));
			DataRecord data = new DataRecord();
			data.setData(UINT_32.class, response);
			callback.onCommandCompleted(id, CommandResult.createCompleted(data));
		} catch (Exception e) {
			ApLog.printStackTrace(e);
			callback.onCommandCompleted(id, CommandResult.ERROR);
		}
	}

	@Override
	protected void processSet(short id, ICommandCallback callback, DataRecord data) {
		callback.onCommandCompleted(id, CommandResult.NOT_SUPPORTED);
	}

	@Override
	public void exec(String id, short cmdId, ICommandCallback callback, DataRecord params) throws Exception {
		callback.onCommandCompleted(cmdId, CommandResult.NOT_SUPPORTED);
	}

	@Override
	public AsyncTask newPostTask(String id, String uri, ICommandCallback callback) {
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
		return Permissions.Read;
	}

	@Override
	public String getAgent() {
		return null;
	}

	@Override
	public void getDynamicChildren(Context serv, ConcurrentHashMap<String, Node> children) {
		// The list is read afresh on each call, so adding or removing a display changes which
		// children are put.
		int[] ids = DisplayManagerGlobal.getInstance().getDisplayIds();
		for (int id : ids) {
			// The ID as a string is used for the first and third Node.create arguments and as the
			// map key, so display 0 becomes child "0".
			Node displayNode = Node.create("" + id, node.getPath(), "" + id);
			displayNode.setDynamic(false);
			displayNode.setClassPath(DisplayDevice.class.getName());
			children.put("" + id, displayNode);
		}
	}
}
