/*
 * Read-only node that gathers details about one process, identified by the PID in its node id, and
 * returns them as a GZip JSON ProcessData record. A get runs three steps in order. It parses one
 * snapshot of top for CPU, memory, state, uid and name. It then looks up the package named after
 * that process, and finally parses ps for user, parent PID and related columns. Results accumulate
 * in one ProcessData held by the instance, so values from an earlier get remain until overwritten.
 */
package com.lannotia.diagnostics.modules.objects.proc;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.DMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.mgmt.node.Permissions;
import com.lannotia.diagnostics.modules.data.ProcessData;
import com.lannotia.tools.IToolService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.ConcurrentHashMap;

public class ProcessInfo extends DMObject {
	
	/**
	 * Shared by every step and every get on this instance; a field changes only when its source
	 * line is found.
	 */
	ProcessData processData = new ProcessData();

    PackageManager packageManager;


	public ProcessInfo(IToolService svc, Node node) {
		super(svc, node);

        packageManager = mContext.getPackageManager();

		// The node id doubles as the PID that both the top and ps parsers match against.
		processData.PID = getId();
	}

	
	@Override
	protected void processGet(short seqNo, CommandResult.ICommandCallback callback) {
		try {
			// Order matters: fillAppDetails reads the NAME that fillInProcessList extracts from
			// top.
			fillInProcessList();
			fillAppDetails();
			fillOtherDetails();
			DataRecord rec = new DataRecord(DataRecord.DataCompression.GZip,DataRecord.DataSerialization.JSON);
			rec.setData(ProcessData.class, processData);
			callback.onCommandCompleted(seqNo, CommandResult.createCompleted(rec));	
		} catch (Exception e) {
			ApLog.printStackTrace(e);
			callback.onCommandCompleted(seqNo, CommandResult.ERROR);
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
	
	//================================ Processing ========================================= //
	
	private void fillOtherDetails() throws Exception{
		
		java.lang.Process psProcess = Runtime.getRuntime().exec("ps");
		BufferedReader psCommandStream = new BufferedReader(
				new InputStreamReader(psProcess.getInputStream()));
		String psLine;
		try {
		// Skip the header line
		psCommandStream.readLine();
		while ((psLine = psCommandStream.readLine()) != null) {

			// The line is not trimmed, so the PID is expected in column 1. On a matching row,
			// USER, PPID, VSIZE, WCHAN and PC come from columns 0, 2, 3, 5 and 6.
			String[] auxProcessDetails = psLine.split("\\s+");

			if (auxProcessDetails[1].equalsIgnoreCase(getId())) {
				processData.USER = auxProcessDetails[0];
				processData.PPID = auxProcessDetails[2];
				processData.VSIZE = auxProcessDetails[3];
				processData.PC = auxProcessDetails[6];
				processData.WCHAN = auxProcessDetails[5];
				break;
			}
		}
		} finally {
			// Destroyed rather than waited on: ps may still be writing the lines after the match.
			psCommandStream.close();
			psProcess.destroy();
		}
	}
	
	private void fillAppDetails() {
		PackageManager pManager = mContext.getPackageManager();
		
		String procesName = processData.NAME;

		PackageInfo packageInfo = null;

		try {
			// A name such as com.example.app:remote is cut at the colon to com.example.app, so a
			// secondary process resolves to its owning package.
			if (procesName.contains(":")) {
				
				procesName = procesName.substring(0, procesName.indexOf(":"));
			}

			// An unknown package name throws NameNotFoundException. That is logged and leaves
			// killable and the app fields as they were.
			packageInfo = pManager.getPackageInfo(procesName,
					PackageManager.GET_ACTIVITIES);

			if (packageInfo != null) {
				// Overwrites the UID taken from top with the package's application uid.
				processData.UID = "" + packageInfo.applicationInfo.uid;
				processData.APPNAME = packageInfo.applicationInfo.loadLabel(pManager).toString();
				processData.PACKAGENAME = packageInfo.applicationInfo.packageName;
				processData.VERSIONCODE = "" + packageInfo.versionCode;
				processData.VERSIONNAME = "" + packageInfo.versionName;
				processData.killable = true;
			} else {
				processData.killable = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			ApLog.printStackTrace(e);
		} catch (Exception e) {
			ApLog.printStackTrace(e);
		}

	}
	
	private boolean isProcessKillable() {
		boolean tempKillable = false;
		try {
				fillInProcessList();
				fillAppDetails();
				tempKillable = processData.killable;
				
		} catch (Exception e) {
			ApLog.printStackTrace(e);
		}

		return tempKillable;
	}
	
	private void fillInProcessList() throws Exception{
		java.lang.Process topProcess = Runtime.getRuntime().exec("top -n 1");
		BufferedReader consoleStream = new BufferedReader(new InputStreamReader(
				topProcess.getInputStream()));
		String topLine;
		try {
		while ((topLine = consoleStream.readLine()) != null) {
			// Trimming removes leading spaces so the PID lands in column 0 of the split.
			String[] auxProcessDetails = topLine.trim().split("\\s+");

			if (auxProcessDetails[0].equalsIgnoreCase(getId())) {
				processData.PR = auxProcessDetails[1];
				processData.CPU = auxProcessDetails[2];
				processData.STATE = auxProcessDetails[3];
				processData.THREAD = auxProcessDetails[4];
				processData.VSS = auxProcessDetails[5];
				processData.RSS = auxProcessDetails[6];

				// Trailing columns depend on the row width. With 10 columns, PCY, UID and NAME are
				// at 7, 8 and 9. With 9 there is no PCY, so UID and NAME are at 7 and 8. Any other
				// width leaves all three unchanged.
				if (auxProcessDetails.length == 10) {
					processData.PCY = auxProcessDetails[7];
					processData.UID = auxProcessDetails[8];
					processData.NAME = auxProcessDetails[9];
				} else if (auxProcessDetails.length == 9) {
					processData.UID = auxProcessDetails[7];
					processData.NAME = auxProcessDetails[8];
				}

				break;
				
			}

		}
		} finally {
			consoleStream.close();
			topProcess.destroy();
		}
	}

	@Override
	public void getDynamicChildren(Context context,
			ConcurrentHashMap<String, Node> nodes) {
	}
}
