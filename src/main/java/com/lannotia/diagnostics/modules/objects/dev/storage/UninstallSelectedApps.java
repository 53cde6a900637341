/*
 * Handles a command that removes each package named in an AppInstalledList and replies with a
 * package-to-Boolean map through the callback. With the delete-packages privilege, packages are
 * removed by PackageManager.deletePackage up to API 24 and through the system uninstall screen
 * above it; without it, only user (non-system) apps get the uninstall screen. The method sleeps
 * before replying. PackageDeleteObserver offers a count-and-wait scheme for deletion callbacks:
 * incrementNoOfApps is called per request, startWait blocks, and packageDeleted wakes it once
 * every callback has arrived.
 */
package com.lannotia.diagnostics.modules.objects.dev.storage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.AppUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.ExecuteSyncOnlyDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.AppInstalledList;
import com.lannotia.diagnostics.modules.data.AppKind;
import com.lannotia.diagnostics.modules.data.UninstallSelectedAppData;
import com.lannotia.tools.IToolService;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class UninstallSelectedApps extends ExecuteSyncOnlyDMObject{
	public UninstallSelectedApps(IToolService toolService, Node node) {
		super(toolService, node);
	}

	@Override
	public void execute(String caseId, short seqNo,
			CommandResult.ICommandCallback callback, DataRecord args) throws Exception 
	{
		try 
		{
			AppInstalledList installedApps = args.getData(AppInstalledList.class);
			ConcurrentHashMap<String, Boolean> uninstalledList =new ConcurrentHashMap<String, Boolean>();
			// A missing or empty list is answered with ERROR and nothing is removed.
			if (installedApps == null || installedApps.apps == null || installedApps.apps.size() == 0) 
			{
				callback.onCommandCompleted(seqNo, CommandResult.ERROR);
			}
			else 
			{
				for (AppInstalledList.AppInstalled app : installedApps.apps) 
				{
					try
					{
						// The privilege check runs again for every package.
						if(AppUtils.checkDeletePackagesPriveleged(mContext))
						{
							if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
								sendIntentToDeleteApp(mContext, app.packageName);
							}
							else
							{
								PackageManager pm = mContext.getPackageManager();
								// No observer is passed, so this deletion's outcome is not
								// reported back here.
								pm.deletePackage(app.packageName, null, 0);
							}
						}
						else if(isDesiredAppKind(app.packageName,mContext,AppKind.USER))
						{
							sendIntentToDeleteApp(mContext, app.packageName);
						}
						// true means no exception was thrown for the package, including when no
						// removal was started because it is a system app and the privilege is
						// missing; a package named twice keeps only its last entry.
						uninstalledList.put(app.packageName,true);
					} 
					catch (Exception e) 
					{
						ApLog.e("Uninstall App Exception : " + e.toString());
						uninstalledList.put(app.packageName,false);
					}
				}
					// Waits 300 ms per distinct package before replying, so 4 packages give 1200
					// ms; an interrupt just cuts the wait short.
					int time = uninstalledList.size() * 300;
					try 
					{
                        Thread.sleep(time);
                    } catch (Exception e) { // not handle sleep thread interrupt
                    }

				if (uninstalledList != null) 
				{
					UninstallSelectedAppData items = new UninstallSelectedAppData();
					items.uninstalled_apps_result = uninstalledList;
					DataRecord result = new DataRecord(DataRecord.DataEncoding.UTF16LE,DataRecord.DataCompression.GZip,DataRecord.DataSerialization.JSON);
					result.setData(UninstallSelectedAppData.class, items);
					callback.onCommandCompleted(seqNo,CommandResult.createCompleted(result));
				} 
				else 
				{
					callback.onCommandCompleted(seqNo, CommandResult.ERROR);
				}
			}
		} catch (Exception e) 
		{
			// Any exception outside the per-package handling, such as from reading args, is
			// reported as ERROR.
			callback.onCommandCompleted(seqNo, CommandResult.ERROR);
		}
	}
	
	/**
	 * Does nothing for a package the PackageManager does not report as available;
	 * FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that is not an
	 * Activity.
	 */
	private void sendIntentToDeleteApp(Context mContext,String pkgName)
	{
		if(mContext.getPackageManager().isPackageAvailable(pkgName)){
			Intent intent = new Intent(Intent.ACTION_DELETE);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("package:" + pkgName));
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * Records deletion results in the map passed to the constructor; the caller counts requests
	 * with incrementNoOfApps and then calls startWait, which returns once packageDeleted has been
	 * called that many times.
	 */
	public static class PackageDeleteObserver extends IPackageDeleteObserver.Stub 
	{
		ConcurrentHashMap<String, Boolean> uninstalledList = new ConcurrentHashMap<String, Boolean>();
		public AtomicInteger noOfApps = new AtomicInteger(0);
		public AtomicInteger counter = new AtomicInteger(0);
		public final Object syncObject = new Object();

		PackageDeleteObserver(ConcurrentHashMap uninstalledList) 
		{
			this.uninstalledList = uninstalledList;
		}

		public void incrementNoOfApps()
		{
			noOfApps.incrementAndGet();
		}
		
		public void incrementCounter()
		{
			counter.incrementAndGet();
		}
		
		public void startWait() 
		{
			// The outer check skips locking when all callbacks already arrived; the while loop
			// re-checks under the lock so an early wake-up waits again, and an interrupt ends the
			// wait.
			if(counter.get() < noOfApps.get()) 
			{
                synchronized (syncObject) 
                {
                    try 
                    {
                        while (counter.get() < noOfApps.get())
                        {
                            syncObject.wait();
                        }
                    }
                    catch (InterruptedException e) 
                    {
                        e.printStackTrace();
                    }
                }
            }
		}

		@Override
		public void packageDeleted(String s, int i) throws RemoteException {
			// s => pkg name
			// i => status CODE
			incrementCounter();
			// Status 1 is recorded as true and any other status as false; the counter is raised
			// first so the completion check below counts this call.
			if (i == 1) {
				uninstalledList.put(s, true);

			} else {
				uninstalledList.put(s, false);
			}
			
			if (counter.get() == noOfApps.get()) {
				synchronized (syncObject) {
						syncObject.notify();
					}
			}
		}
	}
	
    /**
     * FLAG_SYSTEM decides between SYSTEM and USER, ANY matches both, and a package that is not
     * installed yields false.
     */
    private static  boolean isDesiredAppKind(String pkgName, Context context, AppKind appKind) {
        boolean returnVal = false;
        try{
            ApplicationInfo ai=context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            if((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0){
                returnVal = (appKind == AppKind.SYSTEM || appKind == AppKind.ANY);
            } else {// this is user app
                returnVal = (appKind == AppKind.USER || appKind == AppKind.ANY);
            }
        } catch (PackageManager.NameNotFoundException e) {
            returnVal = false;
        }
        return returnVal;
    }

	
}
