/*
 * Reports apps that have running processes, together with how much memory each uses. getPSMemList
 * runs ps, maps each PID to its process name, asks ActivityManager for each PID's PSS, and returns
 * a map from name to bytes. execute turns each name into an AppBackground with a label and kind,
 * keeps only some entries, and sends them as a GZip JSON AppBackgroundList; any exception becomes
 * ERROR. getList builds a map of the same shape by parsing dumpsys meminfo instead, and modifyData
 * escapes names for XML.
 */
package com.lannotia.diagnostics.modules.objects.bin.tests.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Debug;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.ArrayUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.CommandResult.ICommandCallback;
import com.lannotia.diagnostics.mgmt.node.ExecuteSyncOnlyDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.AppBackgroundList;
import com.lannotia.diagnostics.modules.data.AppBackgroundList.AppBackground;
import com.lannotia.diagnostics.modules.data.AppKind;
import com.lannotia.tools.IToolService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * Background App List.
 * This test is the list of applications with running processes
 * and how much RAM they were observed to consume.
 * The list is obtained by collecting the processes reported by "ps"
 * and querying their memory usage.
 */
public class BackgroundAppList extends ExecuteSyncOnlyDMObject{
	
	public BackgroundAppList(IToolService toolService, Node node) {
		super(toolService,node);
	}
	
	/**
	 * Data returned from this method application package name and application kind
	 * user/system and application name
	 */

	@Override
	public void execute(String parentCaseID, short ruleInstanceID,ICommandCallback callback, DataRecord inputData) throws Exception {

		try {
			AppBackgroundList data = new AppBackgroundList();
			// Keyed by package name so each app appears once in the result. Only entries that pass
			// the filter at the end of the loop are stored.
			final HashMap<String, AppBackground> temp = new HashMap<String, AppBackground>();
			ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			PackageManager pm = mContext.getPackageManager();
			// The keys are ps process names, which match the package name for an app's main
			// process. That is why they are used directly as package lookups below.
			HashMap<String,Long> memoryList = getPSMemList(mContext);
			Iterator<String> iterator = memoryList.keySet().iterator(); 
			String packageName;
			while(iterator.hasNext()){
				packageName = iterator.next();
				AppBackground app;
				if(temp.containsKey(packageName)){
					app = temp.get(packageName);
				}else{
					app = new AppBackground();
					app.packageName  = packageName;
				}
				// usage holds the PSS in bytes as a decimal string, for example "2097152" for 2048
				// KB.
				if(memoryList.containsKey(packageName))
					app.usage = String.valueOf(memoryList.get(packageName));
				try {
					// This fetches the label first. An unknown name gets an empty label, and the
					// entry still goes on to fillDetails.
					app.name = pm.getApplicationLabel(pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES)).toString();
				} catch (NameNotFoundException e) {
					ApLog.printStackTrace(e);
					app.name = "";
				}
				// fillDetails sets app_kind and overwrites name with the label. If its lookup
				// fails it only logs, and both fields stay as they were.
				fillDetails(app,mContext);
				// An entry is kept only when usage is non-empty and app_kind equals 1.
				if(app.usage.length()>0 && app.app_kind == 1)
					temp.put(packageName, app);
			}
			if(temp.size()>0)
				data.apps.addAll(temp.values());

			if (data != null) {
				final DataRecord dataRecord = new DataRecord(DataRecord.DataEncoding.UTF16LE,DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
				dataRecord.setData(AppBackgroundList.class, data);
				callback.onCommandCompleted(ruleInstanceID,CommandResult.createCompleted(dataRecord));
			} else {
				callback.onCommandCompleted(ruleInstanceID,CommandResult.ERROR);
			}
		} catch (Exception e) {
			ApLog.printStackTrace(e);
			callback.onCommandCompleted(ruleInstanceID,CommandResult.ERROR);
		}

	}

	/**
	 * Sets app_kind to AppKind.SYSTEM's value when FLAG_SYSTEM is set, and to AppKind.USER's value
	 * otherwise, then stores the label. Any exception is logged and leaves the fields unchanged.
	 */
	private static void fillDetails(AppBackground appBackground, Context context) {
		try{
			final ApplicationInfo ai = context.getPackageManager().getApplicationInfo( appBackground.packageName, PackageManager.GET_META_DATA );

			if((ai.flags & ApplicationInfo.FLAG_SYSTEM)!=0)
				appBackground.app_kind = AppKind.SYSTEM.getValue();
			else
				appBackground.app_kind = AppKind.USER.getValue();
			appBackground.name = context.getPackageManager().getApplicationLabel(ai).toString();

		}catch(Exception e){
			ApLog.printStackTrace(e);
		}
	}

	/**
	 * Parses dumpsys meminfo output between the "Total PSS by process" header and the "Total PSS
	 * by OOM adjustment" header. Each row maps its third token, escaped, to its first token read
	 * as kilobytes and multiplied by 1024.
	 */
	public static HashMap<String,Long> getList(Context context){
		HashMap<String, Long> memoryUsgaelist = new  HashMap<String,Long> ();
		final PackageManager pm = context.getPackageManager();
		Runtime r = Runtime.getRuntime();
		Process p;
		String[] s;
		try {
			p = r.exec("dumpsys meminfo");
			BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			boolean exit = false,process = false;
			// The loop ends only at the OOM adjustment header. If the output ends first, readLine
			// returns null, trim throws, and the catch returns the entries collected so far.
			while(!exit){
				line = in.readLine().trim();
				if(line.toLowerCase(Locale.ENGLISH).contains("total pss by oom adjustment")){
					exit = true;
				}else{
					// process is switched on after this check, so the header line itself is never
					// parsed as a row.
					if(process && line.length()>0){
						s=line.split("\\s+");
						// modifyData runs twice here, so an & in a name becomes &amp;amp;.
						memoryUsgaelist.put(  modifyData(modifyData(s[2])),Long.parseLong(s[0])*1024);
					}
				}
				if(line.toLowerCase(Locale.ENGLISH).contains("total pss by process"))
					process = true;
			}
		} catch (Exception e) {
			ApLog.printStackTrace(e);
		}
		return memoryUsgaelist;
	}

	/**
	 * Builds a map from process name to PSS in bytes, using ps for the PIDs and
	 * ActivityManager.getProcessMemoryInfo for memory. On any exception it logs and returns what
	 * it has so far, which may be empty.
	 */
	private static HashMap<String,Long> getPSMemList(Context context){
		HashMap<String, Long> appMemoryUsageList  = new  HashMap<String,Long>();
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		final PackageManager pm = context.getPackageManager();
		try{
			HashMap<Integer,String > processses = new  HashMap<Integer,String>();
			final Process process = Runtime.getRuntime().exec("ps");
			final BufferedReader in = new  BufferedReader(new InputStreamReader(process.getInputStream()));
			String line,s[];
			// Rows are parsed only after the header line containing PID, so the header itself is
			// skipped.
			boolean startLineFound = false;
			try {
			while (( line = in.readLine()) != null) {	
				line = line.trim();
				if(startLineFound){
					s = line.split("\\s+");
					// Column 0 is the user, column 1 the PID and column 8 the name. Root processes
					// are dropped, as are names containing / or :, which excludes path-named
					// binaries and sub-processes named like package:service.
					if(!s[0].equalsIgnoreCase("root") && !s[8].contains("/") &&  !s[8].contains(":")){
						// The map is keyed by PID, so two processes with the same name both stay
						// here. When they are later put into the name-keyed result, only the last
						// one iterated remains.
						processses.put(Integer.parseInt(s[1]), s[8]); 
					}
				}
				if(!line.isEmpty() && line.contains("PID")){
					startLineFound = true;
				}
			}
			// Waiting for ps comes after its output has been read to the end. The finally block
			// closes the reader and destroys the process even if parsing throws.
			process.waitFor();
			} finally {
				in.close();
				process.destroy();
			}

			Iterator<Integer> iterator = processses.keySet().iterator();
			ArrayList<Integer> deletedItem = new ArrayList<Integer>();
			for (int i = 0; i < deletedItem.size(); i++) {
				processses.remove(deletedItem.get(i));
			}
			deletedItem.clear();
			deletedItem = null;
			int memoryKb;

			ArrayList<Integer> pidArray = new ArrayList<Integer>();
			pidArray.addAll(processses.keySet());
			int [] pidIntArray = ArrayUtils.toIntArray(pidArray);
			// getProcessMemoryInfo returns one MemoryInfo per PID, in the order given, so the same
			// index reads both arrays.
			Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(pidIntArray);


			for (int pid = 0; pid < pidIntArray.length; pid++) {
				Debug.MemoryInfo memoryInfo = memoryInfos[pid];
				memoryKb=memoryInfo.getTotalPss();
				// getTotalPss is in kilobytes. Multiplying by 1024L in long arithmetic gives bytes
				// without int overflow; for example, 2048 KB becomes 2097152.
				appMemoryUsageList.put(processses.get(pidIntArray[pid]), (memoryKb*1024L));
			}
			return appMemoryUsageList;
		} catch (Exception e) {
			ApLog.printStackTrace(e);
		}
		return appMemoryUsageList;
	}

	/**
	 * Escapes text for XML, with "&" replaced first so entities made by later replacements are not
	 * escaped again. For example, a<b becomes a&lt;b. Null or empty input gives "".
	 */
	private static String modifyData(String data) {
		try {
			if (data != null) {
				if (data.length() > 0) {
					data = data.replaceAll("&", "&amp;")
							.replaceAll("<", "&lt;").replaceAll(">", "&gt;")
							.replaceAll("\"", "&quot;");
				} else {
					data = "";
				}
			} else {
				data = "";
			}
		} catch (Exception e) {
			ApLog.printStackTrace(e);
			data = "";
		}
		return data;
	}
}
