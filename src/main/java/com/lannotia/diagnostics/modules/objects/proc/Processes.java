/*
 * Reports how many processes are running and exposes one child node per process. Both paths run ps
 * and store each PID with its process name in a static map shared by all instances. A get clears
 * and refills the map, then returns its size as a UINT_32. getDynamicChildren refills only when
 * the map is empty, then builds a Process node for each entry. Set and exec answer NOT_SUPPORTED.
 */
package com.lannotia.diagnostics.modules.objects.proc;

import android.content.Context;
import android.os.AsyncTask;

import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.DMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.mgmt.node.Permissions;
import com.lannotia.messages.datatype.UINT_32;
import com.lannotia.messages.datatype.unsigned.UnsignedInteger;
import com.lannotia.tools.IToolService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * List of running processes
 *
 */
public class Processes extends DMObject {

	/**
	 * Maps PID to process name. Being static, a get on any instance changes what every instance
	 * lists as children.
	 */
	static HashMap<String,String> runningProcess = new HashMap<>();
	
	public Processes(IToolService toolService, Node node) {
		super(toolService, node);
	}

	@Override
	protected void processGet(short seqNo, CommandResult.ICommandCallback callback) {
		
		try {

			//Clean the list, so we don't duplicate it.
			refresh();

			UINT_32 data = new UINT_32();
			data.setData(new UnsignedInteger(runningProcess.size()));
			DataRecord rec = new DataRecord();
			rec.setData(UINT_32.class, data);

			callback.onCommandCompleted(seqNo, CommandResult.createCompleted(rec));	
			
		} catch (Exception e) {
			ApLog.printStackTrace(e);
			callback.onCommandCompleted(seqNo, CommandResult.ERROR);
		}

	}
	
	private void refresh() throws Exception {
		//Clean the list, so we don't duplicate it.
		runningProcess.clear();
		fillInProcessList();
	}
	
	private void fillInProcessList() throws Exception{
		java.lang.Process psProcess = Runtime.getRuntime().exec("ps");
		
		BufferedReader psCommandStream = new BufferedReader(
				new InputStreamReader(psProcess.getInputStream()));
		BufferedReader psCommandStreamErr = new BufferedReader(
				new InputStreamReader(psProcess.getErrorStream()));

		String psLine;
		try {
		// Discards the ps header row before parsing.
		psCommandStream.readLine();
		while ((psLine = psCommandStream.readLine()) != null) {

			String[] auxProcessDetails = psLine.trim().split("\\s+");

			// PID is column 1; the process name is column 8 or 9 depending on the ps output format
			if (auxProcessDetails.length == 9) {
				runningProcess.put(auxProcessDetails[1], auxProcessDetails[8]);
			} else {
				// Every row whose width is not 9 reads index 9. A row shorter than 10 columns
				// therefore throws out of the loop, leaving the map partly filled.
				runningProcess.put(auxProcessDetails[1], auxProcessDetails[9]);
			}
		}
		// Only the first line of stderr is read and discarded, then waitFor blocks until ps exits.
		psCommandStreamErr.readLine();
		psProcess.waitFor();
		} finally {
			psCommandStream.close();
			psCommandStreamErr.close();
			psProcess.destroy();
		}
	}
	@Override
	protected void processSet(short seqNo, CommandResult.ICommandCallback callback,
			DataRecord value) {
		
		callback.onCommandCompleted(seqNo, CommandResult.NOT_SUPPORTED);

	}

	@Override
	public void exec(String reqId, short seqNo, CommandResult.ICommandCallback callback,
			DataRecord args) throws Exception {
		callback.onCommandCompleted(seqNo, CommandResult.NOT_SUPPORTED);

	}

	@Override
	public AsyncTask newPostTask(String reqId, String sync,
			CommandResult.ICommandCallback callback) {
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
	public void getDynamicChildren(Context context, ConcurrentHashMap<String, Node> nodes) {

		// An empty map triggers a refresh. Otherwise the children come from whatever the last get
		// or refresh stored. A refresh failure is only logged, and any entries already stored are
		// still listed.
		if (runningProcess.size() == 0) {
			try {
				refresh();
			} catch (Exception e) {
				ApLog.printStackTrace(e);
			}
		}
		Iterator<String> keyIt = runningProcess.keySet().iterator();
		
		while (keyIt.hasNext()) {
			String key = keyIt.next();
			
			// Each child is named by its PID and given the process name as its second argument,
			// with Process as its class.
			nodes.put(key, createOnlyChildsNode(key, runningProcess.get(key), Process.class.getName()));
		}
	}
}
