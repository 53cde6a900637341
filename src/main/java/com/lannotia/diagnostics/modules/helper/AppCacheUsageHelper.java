/*
 * Reports cache size per third-party app, sorted largest first. Package names come from running
 * the "pm list packages -3" shell command; PackageManager.getPackageSizeInfo is then asked for
 * each one, and its callbacks fill a synchronized list and raise the static cacheCount. getList
 * polls every 300 ms until cacheCount reaches the number of packages and then returns the list.
 * getTopCacheUsageList sorts that list in descending cacheSize order and keeps the first limit
 * entries.
 */
package com.lannotia.diagnostics.modules.helper;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.modules.data.AppCacheStatData;
import com.lannotia.diagnostics.modules.data.AppCacheUsageList;
import com.lannotia.diagnostics.modules.data.AppKind;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppCacheUsageHelper {

    /**
     * Count of size callbacks that have finished; it is static and reset at the start of each
     * getList call, so all callers share it.
     */
    static volatile int cacheCount = 0;
    
    /**
     * Orders ascending by cacheSize using comparisons rather than subtraction, so large long sizes
     * cannot overflow an int result.
     */
    static Comparator<AppCacheUsageList.AppCacheUsage> cacheUsageComparator = new Comparator<AppCacheUsageList.AppCacheUsage>(){

        public int compare(AppCacheUsageList.AppCacheUsage usage1,
                AppCacheUsageList.AppCacheUsage usage2) {
            return usage1.cache.cacheSize < usage2.cache.cacheSize ? -1 : (usage1.cache.cacheSize > usage2.cache.cacheSize ? 1 : 0);
        }
    };

    /**
     * Replaces &, <, > and double quote with their character entities.
     */
    private static String modifyData(String str) {
        try {
            // & is replaced first so that the entities added afterwards are not escaped twice. For
            // example, "a<b" becomes "a&lt;b". Null or empty input gives "".
            return str != null ? str.length() > 0 ? str.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">",
                    "&gt;").replaceAll("\"","&quot;") : "" : "";
        }
        catch(Exception e) {
            ApLog.printStackTrace(e);
            return "";
        }
    }
    
    public static AppCacheUsageList getTopCacheUsageList(Context context, int limit){
        AppCacheUsageList ordererList = new AppCacheUsageList();
        AppCacheUsageList appMemoryUsageList = getList(context);
        
        // Reversing the comparator sorts largest first: sizes 10, 50, 30 become 50, 30, 10, and a
        // limit of 2 then keeps 50 and 30.
        Collections.sort(appMemoryUsageList.apps, Collections.reverseOrder(cacheUsageComparator));
        
        if (appMemoryUsageList.apps.size() > limit){
            ordererList.apps.addAll(appMemoryUsageList.apps.subList(0, limit));
        }
        else
        {
            ordererList.apps.addAll(appMemoryUsageList.apps);
        }
        return ordererList;
    
    }
    
    // Lists third-party packages through the "pm" shell command
    private static List<PackageInfo> getInstalledPackages(PackageManager packageManager) {
        BufferedReader reader = null;
        String packageName = null;
        PackageInfo packageInfo=null;
        List<PackageInfo> packages= new ArrayList<PackageInfo>();
        Process process = null;
        try{
            process = Runtime.getRuntime().exec("pm list packages -3");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line; 
            while ((line = reader.readLine()) != null){
                // Strips the prefix up to the first colon, so "package:com.example.app" gives
                // "com.example.app"; a line without a colon is kept whole.
                packageName = line.substring(line.indexOf(':')+1);
                try {
                    packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS|PackageManager.GET_META_DATA);
                    packages.add(packageInfo);
                }
                catch (PackageManager.NameNotFoundException e) {
                    // A package that cannot be resolved is skipped, so the result can hold fewer
                    // entries than pm printed.
                    ApLog.printStackTrace(e);
                }
            }
            // Waits for the command to exit only after its output has been read to the end; on any
            // error the packages found so far are returned.
            process.waitFor();
        }
        catch(Exception e) {
            ApLog.printStackTrace(e);
        }         
        finally {
            if(reader != null) {
                try {
                    reader.close();
                }
                catch (Exception e) {
                    ApLog.printStackTrace(e);
                }
            }
            if(process != null) {
                process.destroy();
            }
        }
        
        
        return packages;
    }
   
    
    public static AppCacheUsageList getList(final Context context){
        cacheCount = 0;
        final PackageManager packageManager = context.getPackageManager();

        AppCacheUsageList appCacheUsageList = new AppCacheUsageList();

        // The wrapper writes through to appCacheUsageList.apps, so adds from the callbacks end up
        // in the returned object.
        final List<AppCacheUsageList.AppCacheUsage> appList = Collections.synchronizedList(appCacheUsageList.apps);
        
        List<PackageInfo> userPackages = Collections.synchronizedList(getInstalledPackages(packageManager));

        for(PackageInfo packageInfo : userPackages) {
            packageManager.getPackageSizeInfo(packageInfo.packageName, new IPackageStatsObserver.Stub() {
                public void onGetStatsCompleted(final PackageStats stats,final  boolean succeeded) throws RemoteException {
                    AppCacheStatData app = new AppCacheStatData();
                    app.cacheSize = stats.cacheSize;
                    app.userHandle = stats.userHandle;
                    app.packageName = stats.packageName;
                    AppCacheUsageList.AppCacheUsage appMemoryUsage = new AppCacheUsageList.AppCacheUsage();
                    appMemoryUsage.packageName = app.packageName;
                    appMemoryUsage.cache = app;
                    try{
                        // An app whose label cannot be found gets an empty name instead of being
                        // dropped.
                        appMemoryUsage.name = packageManager.getApplicationLabel(packageManager.getApplicationInfo(appMemoryUsage.packageName, PackageManager.GET_UNINSTALLED_PACKAGES)).toString();
                    }
                    catch (PackageManager.NameNotFoundException ex) {
                        ApLog.printStackTrace(ex);
                        appMemoryUsage.name = "";
                    }
                    
                    // fillUserApp tags the entry as a user app and returns true unless that
                    // throws; entries for which it returns false are not added.
                    if(fillUserApp(appMemoryUsage, context)) {
                        appList.add(appMemoryUsage);
                    }
                    
                    // The counter rises after the add, so once it reaches the package count every
                    // add has already happened.
                    synchronized (AppCacheUsageHelper.class) {
                        cacheCount++;
                    }
                }
            });        
        }

        // Wait until every size callback has reported
        boolean interrupted = false;
        // Polls every 300 ms; an interrupt does not end the wait but is remembered and restored on
        // the thread once the loop ends.
        while(cacheCount < userPackages.size()) {
            try {
                Thread.sleep(300);
            }
            catch(InterruptedException e) {
                ApLog.printStackTrace(e);
                interrupted = true;
            }
            catch(Exception e) {
                ApLog.printStackTrace(e);
            }
        }
        if(interrupted) {
            Thread.currentThread().interrupt();
        }
        
        return appCacheUsageList;
    }
    
    private static boolean fillUserApp(AppCacheUsageList.AppCacheUsage app, Context context) {
        boolean result;
        
        try {
            app.app_kind = AppKind.USER.getValue();
            result = true;
        }
        catch(Exception e) {
            ApLog.printStackTrace(e);
            result = false;
        }
        return result;
    }
    
}
