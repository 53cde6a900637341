/*
 * Lists packages first installed at or after a time given in the request. execute reads the
 * DATETIME and scans every installed package. For each match it builds an AppInstalled holding the
 * package name, first install time, label and, through fillDetails, the system or user kind. The
 * list is sent as a GZip JSON AppInstalledList, and any exception is reported as ERROR.
 */
package com.lannotia.diagnostics.modules.objects.bin.tests.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.CommandResult.ICommandCallback;
import com.lannotia.diagnostics.mgmt.node.ExecuteSyncOnlyDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.AppInstalledList;
import com.lannotia.diagnostics.modules.data.AppInstalledList.AppInstalled;
import com.lannotia.diagnostics.modules.data.AppKind;
import com.lannotia.messages.datatype.DATETIME;
import com.lannotia.tools.IToolService;

import java.util.List;

/**
 * Recent Installed App List
 * This test returns the list of installed apps from a given date.
 * This helps in determining application recently installed.
 */

public class RecentInstalledAppList extends ExecuteSyncOnlyDMObject{

	public RecentInstalledAppList(IToolService toolService, Node node) {
		super(toolService,node);
	}

	/**
	 * Data returned from this method application package name and application kind
	 * user/system and application name
	 */
	@Override
	public void execute(String parentCaseID, short ruleInstanceID,
			ICommandCallback callback, DataRecord inputData) throws Exception {
		try {
			AppInstalledList data = new AppInstalledList();
			final PackageManager pm = mContext.getPackageManager();
			// The request's DATETIME is converted to milliseconds since the epoch, the same unit
			// as firstInstallTime.
			long dateNow = inputData.getData(DATETIME.class).getData().getTime();

			// GET_ACTIVITIES fills in activity info that this loop never reads; only packageName
			// and firstInstallTime are used.
			List<PackageInfo> installedPackages = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES);
			for( PackageInfo packageInfo : installedPackages   ){
				// The comparison is inclusive, so a package installed at exactly the given
				// millisecond is listed.
				if(packageInfo.firstInstallTime >= dateNow){
					AppInstalled app = new AppInstalled();
					app.packageName  = packageInfo.packageName;
					app.installedTime =  packageInfo.firstInstallTime;
					try {
						app.name = pm.getApplicationLabel(pm.getApplicationInfo(app.packageName, PackageManager.GET_UNINSTALLED_PACKAGES)).toString();
					} catch (NameNotFoundException e) {
						ApLog.printStackTrace(e);
						// A label that cannot be resolved gives an empty name, and the app is
						// still listed.
						app.name = "";
					}
					fillDetails(app,mContext);
					data.apps.add(app);
				}
			}
			// If no package matches, this still sends a completed record with an empty list.
			final DataRecord dataRecord = new DataRecord(DataRecord.DataEncoding.UTF16LE, DataRecord.DataCompression.GZip , DataRecord.DataSerialization.JSON);
			dataRecord.setData(AppInstalledList.class, data);
			callback.onCommandCompleted(ruleInstanceID,CommandResult.createCompleted(dataRecord));
		} catch (Exception e) {
			ApLog.printStackTrace(e);
			callback.onCommandCompleted(ruleInstanceID,CommandResult.ERROR);
		}

	}

	/**
	 * Sets only app_kind, from FLAG_SYSTEM; the caller has already set the name. A failed lookup
	 * is logged and leaves app_kind unchanged.
	 */
	private static void fillDetails(AppInstalled appInstalled, Context context) {
		try{
			final ApplicationInfo ai = context.getPackageManager().getApplicationInfo( appInstalled.packageName, PackageManager.GET_META_DATA );

			if((ai.flags & ApplicationInfo.FLAG_SYSTEM)!=0)
				appInstalled.app_kind = AppKind.SYSTEM.getValue();
			else
				appInstalled.app_kind = AppKind.USER.getValue();

		}catch(Exception e){
			ApLog.printStackTrace(e);
		}
	}
}
