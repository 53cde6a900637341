/*
 * Exercises the application diagnostics module once per run, timing each call and collecting the
 * results into output.result. The run method fetches the full app list, takes the package name of
 * its first entry, and reuses that name for the per-package calls (cache clearing, display name,
 * app info, update check), while the ranked and recent-install queries are issued on their own.
 * Each measurement resets the shared stopwatch, then passes the call's result and the stopwatch to
 * the logger, which hands back everything it gathered through getInstrumentedResult at the end.
 */
package com.lannotia.sanskripts.sandy.test;

import com.lannotia.sandy.sandbag.DateTime;
import com.lannotia.sandy.sandbag.ILogger;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.IStopwatch;
import com.lannotia.sandy.sandbag.KeyValueArrayResult;
import com.lannotia.sandy.sandbag.diag.IApplication;
import com.lannotia.sandy.sandbag.string;

public class IApplicationTest {

	/**
	 * Carries no inputs and is never read by run; being a non-static inner class, an instance can
	 * only be created through an enclosing IApplicationTest instance.
	 */
	public class In{
		//add any public input variables here as needed	
	}
	
	public class Out {
		/**
		 * Starts as a fresh empty string, so a run with debug enabled, which skips all work, still
		 * leaves a non-null result behind.
		 */
		public string result = new string();//add more public return variables here as needed
	}
	
	/**
	 * Returns 200 whether or not the diagnostics ran, so the return value does not tell a caller
	 * that debug mode skipped the work; only output.result shows that.
	 */
	public int run(IRuntimeContext context, In input, Out output){
		// All calls happen only when debug is off; with debug on, nothing is called or logged and
		// output.result keeps its initial empty value.
		if(!context.isDebugEnabled()) {
			IStopwatch stopWatch = context.getStopwatch();
			ILogger logger = context.getLogger();
			IApplication app = context.getDiagnostics().getApplication(); //locate the applicable modules as needed
			
			//examine and invoke each method below - finally save the consolidated statutes in output.result
				KeyValueArrayResult appList = app.getAllAppAsAsKeyValueArray(); 
				// Only the first item of the list is consulted; pkgName itself goes to
				// clearAppCache, getAppInfo and isAppUpdateAvailable, while its value field goes
				// to getAppDisplayNameAsString.
				string pkgName = appList.value.getItem(0).key;
				// Resetting before the call matters because Java evaluates the arguments of
				// instrument first, so the diagnostic call runs after the reset and before the
				// logger receives the stopwatch.
				stopWatch.reset();
				// Clearing the cache comes before the other per-package queries, so those all see
				// this package after its cache has been cleared.
				logger.instrument("clearAppCache", app.clearAppCache(pkgName), stopWatch);         
				stopWatch.reset();
				// The list is fetched a second time here, now timed; the earlier untimed fetch
				// only supplied the package name.
				logger.instrument("getAllAppAsAsKeyValueArray", app.getAllAppAsAsKeyValueArray(), stopWatch);                                                                                                                                                                                
				stopWatch.reset();
				// The logged label names a KeyValueArray method while the call is
				// getAppByDataUsageList; the same holds for the ranked and background list labels
				// below, and entries in the result are keyed by these labels, not by the method
				// called.
				logger.instrument("getAppByDataUsageAsKeyValueArray", app.getAppByDataUsageList(5), stopWatch);                                                                                                                                                                                
				stopWatch.reset();
				logger.instrument("getAppDisplayNameAsString", app.getAppDisplayNameAsString(pkgName.value), stopWatch);                                                                                                                                                                                
				stopWatch.reset();
				logger.instrument("getAppInfo", app.getAppInfo(pkgName), stopWatch);                                                                                                                                                                                
				stopWatch.reset();
				logger.instrument("getAppsByBatteryUsageAsKeyValueArray", app.getAppByBatteryUsageList(5), stopWatch);                                                                                                                                                                                
				stopWatch.reset();
				logger.instrument("getAppsByCpuUsageAsKeyValueArray", app.getAppByCpuUsageList(5), stopWatch);                                                                                                                                                                                                      
				stopWatch.reset();
				logger.instrument("getAppsByMemUsageAsKeyValueArray", app.getAppByMemUsageList(5), stopWatch);                                                                                                                                                                                                                                                           
				stopWatch.reset();
				logger.instrument("getAppsByStorageAsKeyValueArray", app.getAppByStorageUsageList(5), stopWatch);                                                                                                                                                                                                                                                                                                                                            
				stopWatch.reset();
				logger.instrument("getBackgroundAppsAsKeyValueArray", app.getBackgroundAppList(5), stopWatch);                                                                                                                                                                                                                                                                                                     
				// Only year, month and day are set on the DateTime passed to
				// getRecentlyInstalledAppList; any other fields keep whatever the DateTime
				// constructor gives them.
				DateTime dt = new DateTime();
				dt.year = 2015;
				dt.month = 1;
				dt.day = 1;
				stopWatch.reset();
				logger.instrument("getRecentlyInstalledAppsAsKeyValueArray", app.getRecentlyInstalledAppList(dt, 5), stopWatch);                                                                                                                                                                                                                                                                                                                                      
				stopWatch.reset();
				logger.instrument("isAppUpdateAvailable", app.isAppUpdateAvailable(pkgName), stopWatch);                                                                                                                                                                                                                                                                                                                                  
			
			// Read once, after the last measurement, so it holds every result instrumented in this
			// run.
			output.result = logger.getInstrumentedResult();
		}
		return 200;
	}

}
