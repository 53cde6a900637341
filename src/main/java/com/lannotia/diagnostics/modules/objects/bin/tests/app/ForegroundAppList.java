/*
 * Reports launchable apps that are currently running. execute requires
 * AppUtils.checkRealTasksPrivileged. It passes getLaunchableApp's set, which is packages with a
 * launcher activity minus home-screen packages and RunningAppsList.sIGNORE_LIST, to
 * RunningAppsList.createList. It then drops this app and two fixed package names and sends package
 * and name pairs as a GZip JSON AppBackgroundList. Without the privilege, or on any exception, the
 * result is ERROR. getRunningAppsUsingUSageStates builds a similar list from usage statistics
 * instead, and fillDetails fills kind and label for one entry.
 */
package com.lannotia.diagnostics.modules.objects.bin.tests.app;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.AppUtils;
import com.lannotia.core.utils.StringUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.CommandResult.ICommandCallback;
import com.lannotia.diagnostics.mgmt.node.ExecuteSyncOnlyDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.AppBackgroundList;
import com.lannotia.diagnostics.modules.data.AppBackgroundList.AppBackground;
import com.lannotia.diagnostics.modules.data.AppKind;
import com.lannotia.diagnostics.modules.helper.RunningAppInfo;
import com.lannotia.diagnostics.modules.helper.RunningAppsList;
import com.lannotia.tools.IToolService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class ForegroundAppList extends ExecuteSyncOnlyDMObject {

	public ForegroundAppList(IToolService toolService, Node node) {
		super(toolService, node);
	}

	@Override
	public void execute(String parentCaseID, short ruleInstanceID,
			ICommandCallback callback, DataRecord inputData) throws Exception {

		try {
			AppBackgroundList data = new AppBackgroundList();
			HashMap<String, AppBackground> temp = new HashMap<String, AppBackground>();
			
			// Without this privilege no list is built and ERROR is returned.
			if (AppUtils.checkRealTasksPrivileged(mContext)) {
				 RunningAppsList runningAppList = new RunningAppsList(mContext);
				 // createList is given the launchable package set built by getLaunchableApp.
				 List<RunningAppInfo> runningAppList2 = runningAppList.createList(getLaunchableApp(mContext));
				 Iterator<RunningAppInfo> it = runningAppList2.iterator(); 
				 ArrayList<AppBackground> appList = new ArrayList<AppBackground>();
				 while(it.hasNext()){
					 
					 RunningAppInfo runAppInfo = it.next();
					 
					 // Three packages are left out of the result: this app's own package and two
					 // fixed package names.
					 if(!(runAppInfo.getPackageName()).equals(mContext.getApplicationContext().getPackageName()) && 
						!(runAppInfo.getPackageName()).equals("com.android.chrome") &&
						!(runAppInfo.getPackageName()).equals("jp.kyocera.ecomode")	){
					 // Only packageName and name are set here; usage and app_kind are not touched.
					 AppBackground app = new AppBackground();
					 app.packageName = runAppInfo.getPackageName();
					 app.name = runAppInfo.getName();
					 appList.add(app);
					 }
				 }
			
				
				// This replaces the list the new AppBackgroundList started with.
				data.apps = appList;

				
				 
				 if (data.apps.size() >= 0) {
						final DataRecord dataRecord = new DataRecord(DataRecord.DataEncoding.UTF16LE,DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
						dataRecord.setData(AppBackgroundList.class, data);
						callback.onCommandCompleted(ruleInstanceID,CommandResult.createCompleted(dataRecord));
					} else {
						callback.onCommandCompleted(ruleInstanceID,CommandResult.ERROR);
					}
			}

			else {
				callback.onCommandCompleted(ruleInstanceID,CommandResult.ERROR);
			}

		} catch (Exception e) {
			// The exception is not logged, so a failure here shows up only as ERROR.
			callback.onCommandCompleted(ruleInstanceID,CommandResult.ERROR);
		}
	}

	

	/**
	 * Lists recently used apps from usage statistics and requires
	 * AppUtils.checkUserStatsPrivileged. It queries the last 60 seconds (1000 * 60 ms) with
	 * INTERVAL_BEST. It keeps apps that are launchable, not persistent and have a valid label,
	 * excluding this app, ordered from most recent use.
	 */
	private void getRunningAppsUsingUSageStates(short ruleInstanceID,ICommandCallback callback){
		List<UsageStats> mLanchableRecentApps = new ArrayList<UsageStats>();
		ArrayList<AppBackground> runningAppsList= new ArrayList<AppBackground>();
		AppBackgroundList data = new AppBackgroundList();
		final PackageManager pm = mContext.getPackageManager(); 
		if (AppUtils.checkUserStatsPrivileged(mContext)){
			try {
				List<UsageStats> appList = null;
				// Below API 21 this block is skipped, and the method returns without calling the
				// callback.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					UsageStatsManager usm = (UsageStatsManager)mContext.getSystemService(
							Context.USAGE_STATS_SERVICE);
					final int duration = UsageStatsManager.INTERVAL_BEST;
					int usageTimes = 1000 * 60;
					long time = System.currentTimeMillis();
					appList = usm.queryUsageStats(duration,
							time - usageTimes, time);



					// A null or empty stats list is reported as ERROR, for example when nothing
					// was used in the last minute.
					if (appList != null && appList.size() > 0) {
						// Keys are lastTimeUsed in descending order, so iteration starts with the
						// most recent. Two stats with the same timestamp share one key, and only
						// the later one in appList survives.
						SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>(Collections.reverseOrder());
						for (UsageStats usageStats : appList) {
							mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
						}
						if (mySortedMap != null && !mySortedMap.isEmpty()) {
							for (UsageStats state : mySortedMap.values()) {
								try {
									// Packages without a launch intent are skipped.
									if (pm.getLaunchIntentForPackage(state.getPackageName()) != null) {
										final ApplicationInfo appInfo = pm.getApplicationInfo(state.getPackageName(), 0);
										// Apps with FLAG_PERSISTENT set are skipped.
										if ((appInfo.flags & ApplicationInfo.FLAG_PERSISTENT) == 0) {
											mLanchableRecentApps.add(state);
											AppBackground app = new AppBackground();
											app.packageName = state.getPackageName();
											app.name = String.valueOf(pm.getApplicationLabel(appInfo));
											if(StringUtils.isValid(app.name) && !(mContext.getPackageName()).equals(app.packageName)){
												runningAppsList.add(app);
											}

										}
									}
								} catch (NameNotFoundException e) {
									// A package that cannot be found between the stats query and
									// this lookup is logged and skipped, and the loop moves on to
									// the next one.
									e.printStackTrace();
								}    							}
						}
						data.apps = runningAppsList;
						final DataRecord dataRecord = new DataRecord(DataRecord.DataEncoding.UTF16LE,DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
						dataRecord.setData(AppBackgroundList.class, data);
						callback.onCommandCompleted(ruleInstanceID,CommandResult.createCompleted(dataRecord));
					}else{callback.onCommandCompleted(ruleInstanceID,CommandResult.ERROR);}
				}
			}
			catch(Exception e){
				
				e.printStackTrace();
				callback.onCommandCompleted(ruleInstanceID,CommandResult.ERROR);
			}
		}
		else{
			callback.onCommandCompleted(ruleInstanceID,CommandResult.ERROR);

		}
	}
	
	
	/**
	 * Collects packages that have a MAIN/LAUNCHER activity. It then removes every package that
	 * also has a MAIN/HOME activity and every name in RunningAppsList.sIGNORE_LIST. An app
	 * matching both the launcher and home queries is therefore excluded.
	 */
	private static HashSet<String> getLaunchableApp(Context paramContext)
  {
    HashSet<String> localHashSet = new HashSet<String>();
    PackageManager pkgManager = paramContext.getPackageManager();
    localHashSet.clear();
    Intent launchIntent = new Intent("android.intent.action.MAIN");
    launchIntent.addCategory("android.intent.category.LAUNCHER");
    List<ResolveInfo> launchList = pkgManager.queryIntentActivities(launchIntent, 0);
    Iterator<ResolveInfo> launchIter ;
    if (launchList.size() != 0)
    {
      launchIter = launchList.iterator();
      while (launchIter.hasNext())
      {
        ResolveInfo resInfo = launchIter.next();
        localHashSet.add(resInfo.activityInfo.packageName);
      }
    }
    Intent homeIntyent = new Intent("android.intent.action.MAIN");
    homeIntyent.addCategory("android.intent.category.HOME");
    List<ResolveInfo> listHiome = pkgManager.queryIntentActivities(homeIntyent, 0);
    Iterator<ResolveInfo> lhomeIter;
    if (listHiome.size() != 0)
    {
      lhomeIter = listHiome.iterator();
      while (lhomeIter.hasNext())
      {
        ResolveInfo resInfo = lhomeIter.next();
        localHashSet.remove(resInfo.activityInfo.packageName);
      }
    }
    localHashSet.removeAll(new HashSet<String>(Arrays.asList(RunningAppsList.sIGNORE_LIST)));
  
    return localHashSet;
  }
	
	/**
	 * Sets app_kind from FLAG_SYSTEM and replaces name with the label. It logs failures through
	 * both printStackTrace and ApLog.e, and leaves the fields unchanged on failure.
	 */
	private static void fillDetails(AppBackground appBackground,
			Context context) {
		try {
			final ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(appBackground.packageName,
							PackageManager.GET_META_DATA);

			if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
				appBackground.app_kind = AppKind.SYSTEM.getValue();
			else
				appBackground.app_kind = AppKind.USER.getValue();
			appBackground.name = context.getPackageManager()
					.getApplicationLabel(ai).toString();

		} catch (Exception e) {
			e.printStackTrace();
			ApLog.e(e.getMessage());
		}
	}

}
