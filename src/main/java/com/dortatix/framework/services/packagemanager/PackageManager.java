/*
 * Manages web-style application packages kept under the app's files directory, and answers device
 * and app queries for a service that is driven by requests. Initialization walks the applications
 * folder and reads each package.json and its descriptor file into an in-memory map keyed by
 * package name. The name-based lookup, path and update methods all read that map, so
 * internalServiceInitialize must run first because it creates the map and sets the folder path. An
 * update deletes files, blocks on a download into the applications folder, extracts the zip over
 * the package folder, rewrites the descriptor and then rereads the package. The other methods wrap
 * Android system services and report through Promise objects, and setServiceMethodsMap binds
 * request constants to these method names and their parameter lists.
 */
package com.dortatix.framework.services.packagemanager;

import logging.LogFormatter;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.dortatix.framework.services.Service;
import com.dortatix.framework.services.device.execute.executables.ActivityForResult;
import com.dortatix.framework.services.device.helpers.PermissionManager;
import com.dortatix.framework.services.device.helpers.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import promise.Promise;
import promise.TriggerListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service subclass whose public Promise-returning methods are the targets named in
 * setServiceMethodsMap; mContext, mServiceName and the three method tables it fills are not
 * declared here and come from Service.
 */
public class PackageManager extends Service {
    /**
     * Chunk size of 4096 bytes for copying the HTTP body to disk in downloadFile; extraction uses
     * its own 2048-byte buffer instead.
     */
    private final int BUFFER_SIZE         = 1024 * 4;
    /**
     * File name of the per-package descriptor that readPackageInfo parses and
     * updatePackageDescriptor overwrites, stored in the same folder as package.json.
     */
    private static final String MCE_PACKAGE_DESC_FILENAME = "mcepackagedesc";

    /**
     * Tag passed to LogFormatter; it is taken from the runtime class, so a subclass would log
     * under its own simple name.
     */
    private final String SERVICE_TAG      = this.getClass().getSimpleName();
    /**
     * Root folder for all packages and for downloaded update zips; it stays null until
     * internalServiceInitialize sets it, and downloadFile callers, extractFolder and
     * createApplicationFolder build paths from it.
     */
    private String APPLICATIONS_FOLDER_DIRECTORY;
    /**
     * Maps the "name" field of each package.json to its parsed info; scanning replaces same-named
     * entries, and refreshPackageInfo replaces an entry after an update.
     */
    private HashMap<String, PackageInfo> packages;

    /**
     * Builds {packageName, appLabel, isSystemApp} for an installed package; any failure, such as
     * the name not being installed, is logged and returns null, which both callers in
     * getRunningServices skip.
     */
    private JSONObject createAppInfoObject(String packageNameForObject){
        JSONObject appInfo = new JSONObject();

        try {
            appInfo.put("packageName", packageNameForObject);
            appInfo.put("appLabel",
                mContext.getPackageManager().getApplicationLabel(mContext.getPackageManager().getApplicationInfo(packageNameForObject, 0)));
            // isSystemApp repeats the lookup but reports false instead of throwing, so it cannot
            // fail this object once the label lookup has succeeded.
            appInfo.put("isSystemApp", isSystemApp(mContext, packageNameForObject));

            return appInfo;
        }
        catch (Exception e){
            Log.e("mce", LogFormatter.format("[packageManager] (createAppInfo) Exception: " + e));
            return null;
        }
    }

    /**
     * Linear scan that getRunningServices uses to avoid adding a task's package twice; array
     * entries that are not objects are ignored, and matching is exact and case-sensitive.
     */
    private boolean isStringExistsInJSONArray(JSONArray jsonArray, String stringToCheck) {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.optJSONObject(i);
            if (item != null && stringToCheck.equals(item.optString("packageName"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Masks the application flags with both the preinstalled and updated-preinstalled bits, so
     * either one makes the app count as a system app; an unknown package name is logged and
     * reported as false, the same answer a user app gets.
     */
    public static boolean isSystemApp(Context context, String packageName) {
        boolean isSysApp = false;
        try {
            android.content.pm.PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            // Example: a user-installed app has neither flag, so the mask gives 0 and the result
            // is false; an updated preinstalled app has FLAG_UPDATED_SYSTEM_APP, giving a nonzero
            // value and true.
            isSysApp = (appInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            Log.e("mce", LogFormatter.format("[packageManager] (isSystemApp) NameNotFoundException: " + e));
        }
        return isSysApp;
    }


    /**
     * @param updatePath - URL of a zip containing the update files
     * @param deleteList - array of strings presents files path to be deleted (relative to the package folder)
     * @param descriptor - package description
     * @return result object with "result" true if all changes were applied successfully
     */
    public Promise applyChanges(final String packageName, final String updatePath, final JSONArray deleteList, final JSONObject descriptor) {
        // The promise returned here is settled only from allPromise's done or fail handler below,
        // after the extraction, deletion and descriptor branches have all reported.
        final Promise promise = new Promise();

        // Passed to downloadFile, which appends the saved zip's full path; the callbacks read it
        // only after the blocking download call has returned.
        final StringBuilder outputFile = new StringBuilder();
        List<String> filesToDelete = new ArrayList<>();
        // If reading an entry throws, copying stops at that index and the error is only logged, so
        // the entries already copied are still deleted.
        try {
            for (int i = 0; i < deleteList.length(); i++) {
                filesToDelete.add(deleteList.getString(i));
            }
        } catch (JSONException e) {
            Log.e("mce", LogFormatter.format("Exception_1 (applyChanges): " + e, SERVICE_TAG));
        }

        // Deletion is synchronous and finishes here, before the download starts, so a path that is
        // both listed for deletion and present in the zip ends up present after extraction.
        Promise deletePromise = deletePackageFiles(packageName, filesToDelete);

        // Settled by the download and extract chain: it resolves with whether the zip file was
        // removed afterwards, or rejects when the download returns false or the package is
        // unknown, or when extraction fails.
        final Promise extractPromise = new Promise();

        // Blocks the calling thread until the worker finishes (see downloadFile); the zip lands in
        // the applications folder beside the package folders, not inside the package.
        Promise downloadPromise = downloadFile(updatePath, APPLICATIONS_FOLDER_DIRECTORY, outputFile);
        downloadPromise.done(new TriggerListener() {
            @Override
            public void onTrigger(Object args) {
                String zipPath = outputFile.toString();
                PackageInfo pkgInfo = packages.get(packageName);
                // args is the download's Boolean result; false comes from a non-200 response or
                // any error in the worker, and like an unknown package it rejects the extraction
                // branch.
                if(pkgInfo == null || !Boolean.TRUE.equals(args)) {
                    extractPromise.reject(null);
                    return;
                }
                String basePath = pkgInfo.basePath;

                // Unpacks over the existing package folder, overwriting same-named files and
                // leaving all other files in place.
                Promise extractFolderPromise = extractFolder(zipPath, basePath);
                extractFolderPromise.done(new TriggerListener() {
                    @Override
                    public void onTrigger(Object args) {
                        // The downloaded zip is removed after extraction; a zip that no longer
                        // exists counts as removed, and a failed delete resolves false rather than
                        // rejecting.
                        File zipFile = new File(outputFile.toString());
                        Boolean isDeleted = false;
                        if(!zipFile.exists()) {
                            isDeleted = true;
                        } else {
                            isDeleted = zipFile.delete();
                        }

                        extractPromise.resolve(isDeleted);
                    }
                });
                extractFolderPromise.fail(new TriggerListener() {
                    @Override
                    public void onTrigger(Object args) {
                        extractPromise.reject(null);
                    }
                });

            }
        });
        // downloadFile rejects only when waiting on its worker throws; an ordinary failed download
        // arrives as false through the done handler above.
        downloadPromise.fail(new TriggerListener() {
            @Override
            public void onTrigger(Object args) {
                extractPromise.reject(null);
            }
        });

        // The descriptor file is rewritten after the blocking download returns, whether the
        // download and extraction succeed or not, and before the combined result is known.
        Promise descriptorPromise = updatePackageDescriptor(packageName, descriptor.toString());

        // Combines the three branches; the done handler reads their values by position, in the
        // order extract, delete, descriptor.
        Promise allPromise = Promise.all(new Promise[]{extractPromise, deletePromise, descriptorPromise});
        allPromise.done(new TriggerListener(){
            @Override
            public void onTrigger(Object args) {
                JSONObject result = new JSONObject();
                // Each value is cast to Boolean: deletion and the descriptor write resolve true,
                // and extraction resolves with the zip-removal result, so a zip left behind turns
                // the overall result false.
                Object[] objs = (Object[]) args;
                Boolean[] boolArr = new Boolean[objs.length];
                for(int i=0; i < objs.length; i++) {
                    boolArr[i] = (Boolean) objs[i];
                }

                try {
                    // update package info
                    refreshPackageInfo(packageName);
                    // Example: zip extracted and removed (true), deletions attempted (true) and
                    // descriptor written (true) gives {"result": true}; if the zip could not be
                    // deleted, the same update gives false.
                    result.put("result", boolArr[0] && boolArr[1] && boolArr[2]);
                } catch (JSONException e) {
                    Log.e("mce", LogFormatter.format("Exception_2 (applyChanges): " + e, SERVICE_TAG));
                }

                promise.resolve(result);
            }
        });
        // A rejection in any branch rejects the whole update with null and skips the refresh,
        // although files may already have been deleted, extracted or rewritten.
        allPromise.fail(new TriggerListener() {
            @Override
            public void onTrigger(Object args) {
                promise.reject(null);
            }
        });

        return promise;
    }

    /**
     * Returns {"descriptor": ...} from the cached info, that is, the descriptor as last read by a
     * scan or refresh, not the file currently on disk.
     */
    public Promise getDescriptor(String packageName) {
        final Promise promise = new Promise();

        PackageInfo pkgInfo = packages.get(packageName);
        if(pkgInfo == null) {
            promise.reject(null);
            return promise;
        }

        JSONObject result = new JSONObject();

        try {
            // pkgDescriptor is unset when the descriptor file could not be read or parsed;
            // org.json's put with a null value leaves the key out, so the result is then an empty
            // object.
            result.put("descriptor", pkgInfo.pkgDescriptor);
        } catch (JSONException e) {
            Log.d("mce", LogFormatter.format("Exception (getDescriptor): " + e, SERVICE_TAG));
        }

        promise.resolve(result);

        return promise;
    }

    /**
     * Serializes every scanned package through PackageInfo.toJSON into {"installedApps": [...]};
     * it resolves with an empty array when no packages were found, and the order follows HashMap
     * iteration, not scan order.
     */
    public Promise getInstalledApplications() {
        final Promise promise = new Promise();
        JSONArray apps = new JSONArray();

        for(PackageInfo pkg : packages.values()) {
            apps.put(pkg.toJSON());
        }

        JSONObject result = new JSONObject();

        try {
            result.put("installedApps", apps);
        } catch (JSONException e) {
            Log.d("mce", LogFormatter.format("Exception (getInstalledApplications): " + e, SERVICE_TAG));
        }

        promise.resolve(result);

        return promise;
    }

    /**
     * Turns a package-relative path into an absolute file path, rejecting with null for an unknown
     * package or a file that does not exist.
     */
    public Promise getApplicationResourcePath(String packageName, String resourcePath) {
        final Promise promise = new Promise();

        PackageInfo pkgInfo = packages.get(packageName);
        if(pkgInfo == null) {
            promise.reject(null);
            return promise;
        }

        String filePath;
        // An empty path or "/" selects the entry file named by "main" in package.json.
        if(resourcePath.equalsIgnoreCase("/") || resourcePath.isEmpty()) { // entry file
            filePath = pkgInfo.entryPath;
        } else {
            // basePath already ends in a separator, so resourcePath is appended as given; for
            // example, base <files>/applications/demo/ plus "img/a.png" gives
            // <files>/applications/demo/img/a.png.
            filePath = pkgInfo.basePath + resourcePath;
        }

        File resource = new File(filePath);
        if(!resource.exists()) {
            promise.reject(null);
            return promise;
        }

        promise.resolve(resource.getAbsolutePath());

        return promise;
    }

    /**
     * Resolves with the cached entry path without checking that the file exists, unlike
     * getApplicationResourcePath.
     */
    public Promise getApplicationEntryPath(String packageName) {
        final Promise promise = new Promise();

        PackageInfo pkgInfo = packages.get(packageName);
        if(pkgInfo == null) {
            promise.reject(null);
            return promise;
        }

        promise.resolve(pkgInfo.entryPath);

        return promise;
    }

    /**
     * Resolves {"packageInfo": {"entry": ...}}, which carries only the "main" value from
     * package.json; name and version are not included.
     */
    public Promise getPackageInfo(String packageNameToGet) {
        final Promise promise = new Promise();

        PackageInfo pkgInfo = packages.get(packageNameToGet);
        if(pkgInfo == null) {
            promise.reject(null);
            return promise;
        }

        JSONObject result = new JSONObject();

        JSONObject info = new JSONObject();
        try {
            info.put("entry", pkgInfo.entry);

            result.put("packageInfo", info);

        } catch (JSONException e) {
            Log.d("mce", LogFormatter.format("Exception (getPackageInfo): " + e, SERVICE_TAG));
        }

        promise.resolve(result);

        return promise;
    }

    /**
     * Always rejects with "notSupported" and ignores both arguments.
     */
    public Promise installApp(String appName, String path) {
        return Promise.rejected("notSupported");
    }

    /**
     * Opens the system uninstall screen for the package and resolves with whether that screen
     * reported success.
     */
    public Promise deleteApp(String packageName) {
        final Promise promise = new Promise();

        // From API 26 the code requires REQUEST_DELETE_PACKAGES to be granted before it sends the
        // uninstall intent; without it the promise rejects with "missingPermission" and no UI is
        // shown.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mContext.checkSelfPermission(Manifest.permission.REQUEST_DELETE_PACKAGES) != android.content.pm.PackageManager.PERMISSION_GRANTED){
            promise.reject("missingPermission");
            return promise;
        }

        ActivityForResult.ActivityResultRunnable activityResultRunnable = new ActivityForResult.ActivityResultRunnable() {
            @Override
            public void run(int requestCode, Intent data) {
                // The int passed in is compared with RESULT_OK, so a cancelled or failed uninstall
                // resolves false instead of rejecting.
                promise.resolve(requestCode == Activity.RESULT_OK);
            }
        };
        ActivityForResult.startActivityForResult(mContext, getDeleteAppIntent(packageName), activityResultRunnable);

        return promise;
    }

    /**
     * Loads the installed app's icon and resolves with it as a Base64 string built by
     * FileTypeUtils; an unknown package is logged and rejects with null.
     */
    public Promise getAppIcon(String packageName) {
        final Promise promise = new Promise();

        try {
            android.content.pm.PackageManager packageManager = mContext.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
            Drawable drawable = packageManager.getApplicationIcon(appInfo);
            String drawableAsBase64InString = FileTypeUtils.drawableToBase64String(drawable);
            promise.resolve(drawableAsBase64InString);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            Log.e("mce", LogFormatter.format("[packageManager] (getAppIcon) Exception: " + e));
            promise.reject(null);
            return promise;        }

        return promise;
    }

    /**
     * Resolves with the host application's own package name, not with the name of any managed
     * package.
     */
    public Promise getPackageName() {
        final Promise promise = new Promise();
        promise.resolve(mContext.getPackageName());
        return promise;
    }

    /**
     * Its single String parameter matches the parameter list registered for isSystemApp below; it
     * never rejects, and unknown packages resolve false.
     */
    public Promise isSystemApp(String packageName) {
        final Promise promise = new Promise();
        promise.resolve(isSystemApp(mContext, packageName));
        return promise;
    }

    /**
     * Takes no arguments, matching the empty parameter list registered for isDeviceSecured; it
     * resolves true or false and never rejects.
     */
    public Promise isDeviceSecured() {
        final Promise promise = new Promise();
        promise.resolve(isDeviceSecured(mContext));
        return promise;
    }

    /**
     * Reports the keyguard's isDeviceSecure answer (a PIN, pattern or password is set); when the
     * keyguard service is unavailable the method returns false.
     */
    public boolean isDeviceSecured(Context context) {
        final KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager != null)
            return keyguardManager.isDeviceSecure();
        return keyguardManager != null && (isPatternEnabled(context) || isPassOrPinEnabled(keyguardManager));
    }

    // Determine if "lock pattern" is enabled
    private boolean isPatternEnabled(Context context) {
        // Reads the secure setting with a default of 0, so only a stored value of 1 counts as
        // enabled.
        return android.provider.Settings.Secure.getInt(context.getContentResolver(), android.provider.Settings.Secure.LOCK_PATTERN_ENABLED, 0) == 1;
    }

    // Determine if "secret pass code or pin code" is enabled
    private boolean isPassOrPinEnabled(final KeyguardManager keyguardManager) {
        // isKeyguardSecure is true for a PIN, pattern or password, and also while a locked SIM
        // needs unlocking.
        return keyguardManager.isKeyguardSecure();
    }

    /**
     * Resolves true when any active device-admin component belongs to the given package, compared
     * case-insensitively, and false otherwise.
     */
    public Promise isAdminEnabled(final String packageToEnable) {
        final Promise promise = new Promise();
        final DevicePolicyManager myDevicePolicyManager = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);

        // Checking policy manager is available
        if (myDevicePolicyManager != null){
            // Try to get current active device admins
            try{
                // getActiveAdmins returns null when no admins are active, which the null check
                // below handles.
                List<ComponentName> activeAdmins = myDevicePolicyManager.getActiveAdmins();

                // Check list of active admins is not empty
                if ( activeAdmins != null && activeAdmins.size() > 0 ) {

                    for (int adminIndex = 0; adminIndex < activeAdmins.size(); adminIndex++) {
                        ComponentName adminComponent = activeAdmins.get(adminIndex);

                        // Check if active admins contains the given package
                        if (adminComponent.getPackageName().equalsIgnoreCase(packageToEnable)) {
                            promise.resolve(true);
                            return promise;
                        }
                    }
                }
            }
            catch (Exception e){
                promise.reject(null);
                Log.e("mce", LogFormatter.format("(isAdminLockEnabled) Failed to get current active admins " + e, SERVICE_TAG));
            }
        }

        // Reached when no active admin matched the package or no policy manager is available.
        promise.resolve(false);
        return promise;
    }

    /**
     * Builds the system uninstall intent for a URI such as "package:com.example.app";
     * EXTRA_RETURN_RESULT asks the uninstaller to return a result code, which deleteApp waits for.
     */
    public static Intent getDeleteAppIntent(String packageName){
        Intent intentDeletePackage = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
        intentDeletePackage.setData(Uri.parse("package:" + packageName));
        intentDeletePackage.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        return intentDeletePackage;
    }


    /**
     * Tries ActivityManager's non-public forceStopPackage through reflection; if that throws, it
     * falls back to killBackgroundProcesses, which requires KILL_BACKGROUND_PROCESSES to be both
     * declared in the manifest and granted.
     */
    public Promise forceCloseApp(String packageNameToClose) {
        final Promise promise = new Promise();

        ActivityManager am = (ActivityManager)mContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

        try{
            Method method  = am.getClass().getDeclaredMethod("forceStopPackage", String.class);
            method.setAccessible(true);
            // A failure inside the called method arrives wrapped in InvocationTargetException and
            // also lands in the catch below, so lacking the needed permission leads to the
            // fallback path.
            method.invoke(am, packageNameToClose);
            promise.resolve(null);
        }
        catch (Exception e){
            Log.e("mce", LogFormatter.format("[packageManager] (forceCloseApp) failed to access forceStopPackage method, Exception: " + e));

            // Trying to use killBackgroundProcess as a fallback
            try{
                String permissionName = android.Manifest.permission.KILL_BACKGROUND_PROCESSES;
                if(PermissionManager.isPermissionExistsInManifest(mContext, permissionName) && PermissionManager.hasPermission(mContext, permissionName)){
                    // killBackgroundProcesses ends only the package's background processes, so a
                    // foreground app may keep running although the promise resolves.
                    am.killBackgroundProcesses(packageNameToClose);
                    promise.resolve(null);
                }
                else{
                    Log.e("mce", LogFormatter.format("[packageManager] (forceCloseApp) KILL_BACKGROUND_PROCESSES permission has not granted - rejecting..."));
                    promise.reject("missingPermission");
                }
            }
            catch (Exception ex){
                Log.e("mce", LogFormatter.format("[packageManager] (forceCloseApp) failed to access forceStopPackage method, Exception: " + e));
                promise.reject(null);
            }
        }

        return promise;
    }

    /**
     * Resolves with a JSON array of app-info objects for the packages of running processes and the
     * base activities of running tasks; packages that cannot be described are left out.
     */
    public Promise getRunningServices() {
        final Promise promise = new Promise();

        ActivityManager am = (ActivityManager)mContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

        try{
            JSONArray runningApps = new JSONArray();
            if (am != null) {
                // AppProcesses
                List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
                // Each process contributes only the first name in its pkgList, and process entries
                // are added without a duplicate check; only task packages are checked against the
                // list.
                for (ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                    JSONObject appObject = createAppInfoObject(processInfo.pkgList[0]);
                    if(appObject != null)
                        runningApps.put(appObject);
                }
                // Tasks
                List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(Integer.MAX_VALUE);
                // Since Android 5.0, getRunningTasks returns only a limited subset to ordinary
                // apps, typically the caller's own tasks.
                for (ActivityManager.RunningTaskInfo taskInfo : taskInfos) {
                    if (taskInfo.baseActivity != null
                        && !isStringExistsInJSONArray(runningApps, taskInfo.baseActivity.getPackageName())) {
                        JSONObject appObject = createAppInfoObject(taskInfo.baseActivity.getPackageName());
                        if(appObject != null)
                            runningApps.put(appObject);
                    }
                }
            }

            // When no ActivityManager is available, the promise resolves with an empty array.
            promise.resolve(runningApps);
        }
        catch (Exception e){
            Log.e("mce", LogFormatter.format("[packageManager] (getRunningServices) Exception: " + e));
            promise.reject(null);
        }

        return promise;
    }

    /**
     * Resolves true as soon as any device account's type contains any of the given names as a
     * substring, ignoring case; for example, "google" matches the type "com.google". Without
     * READ_CONTACTS it rejects with "missingPermission".
     */
    public Promise getAccountByPackageName(JSONArray pkgNames) {
        final Promise promise = new Promise();

        // Checking permission READ_CONTACTS
        if (!PermissionManager.hasPermission(mContext, Manifest.permission.READ_CONTACTS)){
            promise.reject("missingPermission");
            return promise;
        }

        try{
            AccountManager accountManager = AccountManager.get(mContext);
            // getAccounts returns only the accounts this app is allowed to see, so other accounts
            // never take part in the match.
            Account[] accounts = accountManager.getAccounts();

            for(int index=0; index<pkgNames.length(); index++){
                for (Account account : accounts) {
                    if (account.type.toLowerCase().contains(pkgNames.opt(index).toString().toLowerCase())){
                        promise.resolve(true);
                        return promise;
                    }
                }
            }

            promise.resolve(false);

        }
        catch (Exception e){
            Log.e("mce", LogFormatter.format("[packageManager] (getAccountByPackageName) Exception: " + e));
            promise.reject(null);
        }

        return promise;
    }

    /**
     * Uses mkdir, so only the last folder is created; it returns false if the folder already
     * exists or its parent is missing, and it needs the path set by internalServiceInitialize.
     */
    public boolean createApplicationFolder() {
        File folder = new File(APPLICATIONS_FOLDER_DIRECTORY);

        try {
            return folder.mkdir();
        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[PackageManager] (createApplicationFolder) Exception: " + e));
            return false;
        }
    }

    /**
     * Runs the download on a single-use worker thread but waits for it with future.get, so the
     * caller blocks and the returned promise is already settled. It resolves true once a 200
     * response has been processed, false for any other status or any error in the worker, and
     * appends the target path to outputFile.
     */
    public Promise downloadFile(final String downloadUrl, final String destinationFolder, final StringBuilder outputFile) {
        final Promise promise = new Promise();

        /* do the download on separate thread */
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<Boolean> future = executor.submit(new Callable<Boolean>(){
            @Override
            public Boolean call(){
                boolean downloaded = false;
                InputStream in = null;
                FileOutputStream fileOutputStream = null;
                try {
                    URL url = new URL(downloadUrl);
                    HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                    int responseCode = httpConn.getResponseCode();

                    // always check HTTP response code first
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        String fileName = "";
                        String disposition = httpConn.getHeaderField("Content-Disposition");
                        String contentType = httpConn.getContentType();
                        int contentLength = httpConn.getContentLength();

                        // Any ".." in the header throws, and the catch below turns that into a
                        // false result before any file name is derived.
                        if (disposition != null && disposition.contains("..")) {
                            throw new Exception("Illegal filename");
                        }

                        // Without the header, the name is the URL text after the last slash, so a
                        // URL ending ".../updates/u.zip?v=2" gives "u.zip?v=2", query string
                        // included.
                        if (disposition != null) {
                            // extracts file name from header field
                            int index = disposition.indexOf("filename=");
                            if (index > 0) {
                                // Skips "filename=" plus one more character and drops the final
                                // character, which expects a quoted name at the end of the header;
                                // for example, attachment; filename="u.zip" gives u.zip.
                                fileName = disposition.substring(index + 10, disposition.length() - 1);
                            }
                        } else {
                            // extracts file name from URL
                            fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
                        }

                        // opens input stream from the HTTP connection
                        in = httpConn.getInputStream();

                        String fullFileName = destinationFolder + File.separator + fileName;

                        // The path is recorded before the folder check and before any bytes are
                        // written, so applyChanges reads it even when the download then fails.
                        outputFile.append(fullFileName);

                        // verify the file is in destinationFolder
                        File output;
                        try {
                            // An IOException from the FileUtils folder check is rethrown as a
                            // plain Exception, which ends the download with a false result.
                            output = new File(FileUtils.validateFilenameInDir(fullFileName, destinationFolder));
                        } catch (IOException e) {
                            Log.d("mce", LogFormatter.format("(downloadFile) Exception, file not in dir: " + e, SERVICE_TAG));
                            throw new Exception(e.getMessage());
                        }

                        // replace any file left over from an earlier download
                        if (!output.exists() || output.delete()) {
                            fileOutputStream = new FileOutputStream(FileUtils.validateFilenameInDir(fullFileName, destinationFolder));
                            int bytesRead = -1;
                            byte[] buffer = new byte[BUFFER_SIZE];
                            while ((bytesRead = in.read(buffer)) != -1) {
                                fileOutputStream.write(buffer, 0, bytesRead);
                            }
                            // Closed and set to null here so the finally block does not close it a
                            // second time.
                            fileOutputStream.close();
                            fileOutputStream = null;
                        }
                        in.close();
                        in = null;

                        Log.d("mce", LogFormatter.format("File downloaded"));
                        downloaded = true;
                    } else {
                        Log.d("mce", LogFormatter.format("No file to download. Server replied HTTP code: " + responseCode));
                    }
                    httpConn.disconnect();
                } catch (Exception e) {
                    // Every failure inside the worker, including "Illegal filename" and a failed
                    // folder check, is logged and gives false, not a rejection.
                    Log.e("mce", LogFormatter.format("(downloadFile) Exception: " + e, SERVICE_TAG));
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (Exception e) {
                            Log.e("mce", LogFormatter.format("(downloadFile) failed to close outputStream: " + e, SERVICE_TAG));
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e) {
                            Log.e("mce", LogFormatter.format("(downloadFile) failed to close inputStream: " + e, SERVICE_TAG));
                        }
                    }
                }

                return downloaded;
            }
        });

        try {
            // The callable catches Exception itself, so this catch only sees an interrupted wait
            // or an Error escaping the worker.
            Boolean downloaded = future.get();
            promise.resolve(downloaded);
        } catch (Exception e) {
            promise.reject(null);
        }

        // Each call creates its own executor, so it is shut down once get has returned to let the
        // worker thread end.
        executor.shutdown();

        return promise;
    }

    /**
     * Unpacks every zip entry under extractFolder on a worker thread, waiting on it like
     * downloadFile, and resolves with the zip path or rejects with null; an empty zipFile resolves
     * true without extracting anything.
     */
    public Promise extractFolder(final String zipFile, final String extractFolder) {
        final Promise promise = new Promise();

        if(zipFile.isEmpty()) {
            promise.resolve(true);
            return promise;
        }

        // The update zip is downloaded into the applications folder, beside the package folders.
        try {
            // The zip path has to pass the FileUtils check against the applications folder; an
            // IOException rejects before any file is touched.
            File zipInputFile = new File(FileUtils.validateFilenameInDir(zipFile, APPLICATIONS_FOLDER_DIRECTORY));
        } catch (IOException e) {
            Log.d("mce", LogFormatter.format("[PackageManager] (extractFolder) Exception: " + e));
            promise.reject(null);
            return promise;
        }


        /* do the extract on separate thread */
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<String> future = executor.submit(new Callable<String>() {
            // An exception thrown from call() comes out of future.get as an ExecutionException,
            // and that rejects the promise.
            @Override public String call() throws Exception {
                // verify input file is valid
                if(zipFile.contains("..")) {
                    throw new Exception("Illegal argument");
                }

                File zipInputFile = new File(zipFile);

                // Opening fails for a missing or invalid zip and rejects the promise before the
                // extraction folder is created.
                ZipFile zip = new ZipFile(zipInputFile);

                // mkdirs builds the whole folder chain and returns false when it already exists;
                // the return value is ignored, so extracting into an existing package folder goes
                // ahead.
                new File(extractFolder).mkdirs();   // create extraction folder

                String newPath;

                //create a new enumerator for the zip file and start enumerating the zip
                Enumeration zipFileEnum = zip.entries();

                BufferedInputStream is = null;
                BufferedOutputStream fout = null;
                FileOutputStream fin = null;
                ZipEntry sysFile = null;
                try {
                    while (zipFileEnum.hasMoreElements()) {
                        //move to the next zip file entry
                        sysFile = (ZipEntry) zipFileEnum.nextElement();

                        // Entry names can hold nested paths such as "img/a.png" and are appended
                        // to the folder exactly as stored.
                        String filename = sysFile.getName();

                        newPath = extractFolder + File.separator + filename;
                        File entryFile;

                        // verify the file is in extractFolder
                        try {
                            // An entry whose path is rejected by the folder check aborts the whole
                            // extraction, and entries already written stay on disk.
                            entryFile = new File(FileUtils.validateFilenameInDir(newPath, extractFolder));
                        } catch (IOException e) {
                            Log.d("mce", LogFormatter.format("(extractFolder) Exception, file not in dir: " + e, SERVICE_TAG));
                            throw new Exception(e.getMessage());
                        }

                        // create the directories before we write the file
                        File newDirs = entryFile.getParentFile();
                        // Creating the parent folder for each entry lets files in nested folders
                        // extract even when the zip has no separate directory entries.
                        if(newDirs != null)
                            newDirs.mkdirs();

                        //only write to the new file if it is not a directory
                        if (!sysFile.isDirectory()) {
                            is = new BufferedInputStream(zip.getInputStream(sysFile));
                            int count = 0;
                            byte data[] = new byte[2048];
                            //create the extracted file output stream
                            fin = new FileOutputStream(entryFile);
                            // The buffer size matches the 2048-byte read chunk used below.
                            fout = new BufferedOutputStream(fin, data.length);

                            while ((count = is.read(data, 0, data.length)) != -1) {
                                fout.write(data, 0, count);
                            }

                            // Streams are closed and set to null for each entry, so the finally
                            // block closes only what an exception left open.
                            fout.flush();
                            fout.close();
                            fout = null;

                            fin.close();
                            fin = null;

                            //close the input stream
                            is.close();
                            is = null;
                        }
                    }
                } catch (Exception e) {
                    Log.d("mce", LogFormatter.format("(extractFolder) Exception: " + e, SERVICE_TAG));
                    // Rethrown after logging so that future.get fails and the promise rejects.
                    throw e;
                } finally {
                    // cleanup
                    if (fin != null) {
                        try {
                            fin.close();
                        } catch(Exception e) {
                            Log.d("mce", LogFormatter.format("(extractFolder) failed to close fileOutputStream: " + e, SERVICE_TAG));
                        }
                    }
                    if (fout != null) {
                        try {
                            fout.flush();
                            fout.close();
                        } catch(Exception e) {
                            Log.d("mce", LogFormatter.format("(extractFolder) failed to close bufferedOutputStream: " + e, SERVICE_TAG));
                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch(Exception e) {
                            Log.d("mce", LogFormatter.format("(extractFolder) failed to close BufferedInputStream: " + e, SERVICE_TAG));
                        }
                    }
                    try {
                        // The ZipFile is closed on both the success and the failure path,
                        // releasing its file handle.
                        zip.close();
                    } catch(Exception e) {
                        Log.d("mce", LogFormatter.format("(extractFolder) failed to close zip: " + e, SERVICE_TAG));
                    }
                }

                // Resolves with the zip path it was given; applyChanges ignores this value and
                // only uses the done or fail outcome.
                return zipFile;
            }
        });

        try {
            String zipFilePath = future.get();
            promise.resolve(zipFilePath);
        } catch (Exception e) {
            promise.reject(null);
        }

        executor.shutdown();

        return promise;
    }
    /**
     * @param packageName App package name to delete files in
     * @param fileList files to delete
     * @return true once deletion of all files was attempted
     */
    public Promise deletePackageFiles(final String packageName, final List<String> fileList){
        final Promise promise = new Promise();

        // An empty list resolves true even for an unknown package, because the package lookup
        // comes after this check.
        if(fileList.size() == 0) {
            promise.resolve(true);
            return promise;
        }


        PackageInfo pkgInfo = packages.get(packageName);
        if(pkgInfo == null) {
            promise.reject(null);
            return promise;
        }

        for(String filePath : fileList) {
            // basePath already ends with a separator, so "css/a.css" under <dir>/demo/ becomes
            // <dir>/demo//css/a.css before the folder check.
            String fullPath = pkgInfo.basePath + File.separator + filePath;
            File currentFile;
            // verify the file is in the package folder
            try {
                currentFile = new File(FileUtils.validateFilenameInDir(fullPath, pkgInfo.basePath));
            } catch (IOException e) {
                Log.d("mce", LogFormatter.format("(deletePackageFiles) Exception, file not in dir: " + e, SERVICE_TAG));
                // A path that fails the folder check is logged and skipped, and the remaining
                // paths are still processed.
                continue;
            }
            currentFile.delete(); // try to delete, don't validate success
        }

        promise.resolve(true);

        return promise;
    }

    /**
     * read all packages in DIR and keep their "package.json" info
     * */
    @Override
    public Promise internalServiceInitialize()
    {
        /* create a hashtable of packages */
        packages = new HashMap<String, PackageInfo>();

        final Promise promise = new Promise();

        // The path has to be set before scanning and before any download or extract call, because
        // all of them build paths from it.
        APPLICATIONS_FOLDER_DIRECTORY = mContext.getFilesDir().getAbsolutePath() + "/applications";

        // Scanning is synchronous and finishes before the promise resolves; a missing applications
        // folder leaves the map empty.
        scanPackages(APPLICATIONS_FOLDER_DIRECTORY, packages);

        promise.resolve(null);

        return promise;
    }

    /**
     * Searches directory for package.json files, read them as PackageInfo objects
     * and updates data structure
     * */
    public void scanPackages(String pathStr, HashMap<String, PackageInfo> data) {
        // Depth-first recursive walk; listFiles returns null for a missing path or a
        // non-directory, which ends that branch.
        File dir = new File(pathStr);
        File[] files = dir.listFiles();
        if(files == null) {
            return;
        }

        for (File file : files) {
            // A file whose name ends in package.json marks its parent as a package folder; the
            // loop still visits the folder's other entries, so packages nested in subfolders are
            // found as well.
            if (file.getName().endsWith("package.json")) {
                PackageInfo pkgInfo = readPackageInfo(file.getParent() + File.separator);
                // Packages with the same name overwrite each other, so the last one scanned wins.
                data.put(pkgInfo.name, pkgInfo);
            } else if(file.isDirectory()) {
                scanPackages(file.getPath(), data);
            }
        }
    }

    /**
     * read "package.json" & "mcepackagedesc" files in basePath as PackageInfo
     */
    public PackageInfo readPackageInfo(String basePath) {
        PackageInfo pkgInfo = new PackageInfo();
        // basePath must end with a separator, because file names are appended to it directly.
        File jsonFile = new File(basePath + "package.json");
        File descFile = new File(basePath + MCE_PACKAGE_DESC_FILENAME);
        // Buffers are sized from the file lengths; a missing file reports length 0, and opening it
        // then throws FileNotFoundException, which the catch below handles.
        byte[] jsonBuffer = new byte[(int) jsonFile.length()];
        byte[] descBuffer = new byte[(int) descFile.length()];

        FileInputStream inputStream = null;
        FileInputStream descInputStream = null;
        try {
            inputStream = new FileInputStream(jsonFile);
            inputStream.read(jsonBuffer);
            inputStream.close();

            // package.json is decoded with the platform default charset, which is UTF-8 on
            // Android, while the descriptor below is decoded explicitly as UTF-8.
            String jsonAsString = new String(jsonBuffer, Charset.defaultCharset());
            JSONObject json = new JSONObject(jsonAsString);

            // set values
            pkgInfo.entry = json.getString("main");
            // "main", "name" and "version" are required; a missing key throws JSONException and
            // leaves the later fields, including the descriptor, unset.
            pkgInfo.name = json.getString("name");
            pkgInfo.version = json.getString("version");

            // The descriptor is read only after package.json parsed; if it is missing or invalid,
            // pkgDescriptor stays unset while entry, name and version are kept.
            descInputStream = new FileInputStream(descFile);
            descInputStream.read(descBuffer);
            descInputStream.close();

            pkgInfo.pkgDescriptor = new JSONObject(new String(descBuffer, StandardCharsets.UTF_8));

        } catch (IOException | JSONException e) {
            // Errors are only logged, and a partly filled PackageInfo is still returned, so
            // callers never receive null from this method.
            Log.d("mce", LogFormatter.format("(readPackageInfo) Exception: " + e, SERVICE_TAG));
        } finally {
            if (descInputStream != null) {
                try {
                    descInputStream.close();
                } catch (Exception e) {
                    Log.d("mce", LogFormatter.format("(readPackageInfo) failed to close descriptorStream: " + e, SERVICE_TAG));
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    Log.d("mce", LogFormatter.format("(readPackageInfo) failed to close pkgStream: " + e, SERVICE_TAG));
                }
            }
        }

        // derived values
        pkgInfo.basePath = jsonFile.getParent() + File.separator;                   // package directory
        // Both paths come from the file's location, not its contents, so they are set even after a
        // failed read; for example, folder <dir>/demo/ with main "index.html" gives entryPath
        // <dir>/demo/index.html.
        pkgInfo.entryPath = jsonFile.getParent() + File.separator + pkgInfo.entry;  // path to entry file

        return pkgInfo;
    }

    // refresh package info in memory after change
    public void refreshPackageInfo(String packageName) {
        // Unknown names are ignored; otherwise the package is reread from its folder and stored
        // under the old key, even if its package.json now holds a different name.
        PackageInfo pkgInfo = packages.get(packageName);
        if(pkgInfo == null)
            return;

        pkgInfo = readPackageInfo(pkgInfo.basePath);
        if(pkgInfo == null)
            return;

        packages.put(packageName, pkgInfo);
    }

    /**
     * Overwrites the package's descriptor file synchronously and resolves true, or rejects with
     * null for an unknown package or a write error; the cached pkgDescriptor stays as it was until
     * refreshPackageInfo runs.
     */
    public Promise updatePackageDescriptor(String packageName, String descriptor) {
        FileOutputStream output = null;

        Promise promise = new Promise();

        PackageInfo pkgInfo = packages.get(packageName);
        if(pkgInfo == null) {
            promise.reject(null);
            return promise;
        }

        // basePath already ends in a separator, so this path holds a doubled one, which
        // java.io.File collapses.
        File pckgDesc = new File(pkgInfo.basePath + File.separator + MCE_PACKAGE_DESC_FILENAME);

        try {
            output = new FileOutputStream(pckgDesc);
            // getBytes uses the platform default charset, UTF-8 on Android, which matches the
            // UTF-8 decoding in readPackageInfo.
            output.write(descriptor.getBytes());
            output.close();
            promise.resolve(true);
        } catch(IOException e) {
            Log.e("mce", LogFormatter.format("(updatePackageDescriptor) Exception: " + e, SERVICE_TAG));
            promise.reject(null);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    Log.e("mce", LogFormatter.format("(updatePackageDescriptor) failed to close stream, " + e, SERVICE_TAG));
                }
            }
        }

        return promise;
    }

    @Override
    public void setServiceName() {
        mServiceName = "packageManager";
    }

    @Override
    public void setServiceMethodsMap()
    {
        mServiceMethodsMap.put(IPC.protocol.request.CHECK_FOR_UPDATES, IPC.protocol.MethodNames.checkServerUpdates);
        mServiceMethodsMap.put(IPC.protocol.request.LIST_APPS, IPC.protocol.MethodNames.getInstalledApplications);
        mServiceMethodsMap.put(IPC.protocol.request.INSTALL_APP, IPC.protocol.MethodNames.installApp);
        mServiceMethodsMap.put(IPC.protocol.request.GET_PACKAGE_INFO, IPC.protocol.MethodNames.getPackageInfo);
        mServiceMethodsMap.put(IPC.protocol.request.APPLY_CHANGES, IPC.protocol.MethodNames.applyChanges);
        mServiceMethodsMap.put(IPC.protocol.request.GET_DESCRIPTOR,IPC.protocol.MethodNames.getDescriptor);
        mServiceMethodsMap.put(IPC.protocol.request.IS_ADMIN_ENABLED, IPC.protocol.MethodNames.isAdminEnabled);
        mServiceMethodsMap.put(IPC.protocol.request.IS_DEVICE_SECURED, IPC.protocol.MethodNames.isDeviceSecured);
        mServiceMethodsMap.put(IPC.protocol.request.DELETE_APP,IPC.protocol.MethodNames.deleteApp);
        mServiceMethodsMap.put(IPC.protocol.request.GET_PACKAGE_NAME,IPC.protocol.MethodNames.getPackageName);
        mServiceMethodsMap.put(IPC.protocol.request.IS_SYSTEM_APP,IPC.protocol.MethodNames.isSystemApp);
        mServiceMethodsMap.put(IPC.protocol.request.FORCE_CLOSE_APP,IPC.protocol.MethodNames.forceCloseApp);
        mServiceMethodsMap.put(IPC.protocol.request.GET_RUNNING_SERVICES,IPC.protocol.MethodNames.getRunningServices);
        mServiceMethodsMap.put(IPC.protocol.request.GET_APP_ICON,IPC.protocol.MethodNames.getAppIcon);
        mServiceMethodsMap.put(IPC.protocol.request.GET_ACCOUNT_BY_PACKAGE_NAME,IPC.protocol.MethodNames.getAccountByPackageName);

        // For each method, the name array and the class array below must agree in length and order
        // with the Java signature; for example, applyChanges takes packageName, updatePath,
        // deleteList and packageDescriptor as String, String, JSONArray and JSONObject.
        mNativeMethodParamNames.put(IPC.protocol.MethodNames.checkServerUpdates, new String[]{});
        mNativeMethodParamNames.put(IPC.protocol.MethodNames.installApp, new String[] {IPC.protocol.ParameterNames.appName,IPC.protocol.ParameterNames.appPath });
        mNativeMethodParamNames.put(IPC.protocol.MethodNames.getInstalledApplications, new String[] {});
        mNativeMethodParamNames.put(IPC.protocol.MethodNames.getApplicationPath, new String[] {IPC.protocol.ParameterNames.applicationName});
        mNativeMethodParamNames.put(IPC.protocol.MethodNames.getPackageInfo,new String[] {IPC.protocol.ParameterNames.packageName});
        mNativeMethodParamNames.put(IPC.protocol.MethodNames.applyChanges, new String[] {IPC.protocol.ParameterNames.packageName, IPC.protocol.ParameterNames.updatePath, IPC.protocol.ParameterNames.deleteList, IPC.protocol.ParameterNames.packageDescriptor});
        mNativeMethodParamNames.put(IPC.protocol.MethodNames.getDescriptor, new String[] {IPC.protocol.ParameterNames.packageName});
        mNativeMethodParamNames.put(IPC.protocol.MethodNames.isAdminEnabled, new String[] {IPC.protocol.ParameterNames.packageName});
        mNativeMethodParamNames.put(IPC.protocol.MethodNames.isDeviceSecured, new String[] {});
        mNativeMethodParamNames.put(IPC.protocol.MethodNames.deleteApp, new String[] {IPC.protocol.ParameterNames.packageName});
        mNativeMethodParamNames.put(IPC.protocol.MethodNames.getPackageName, new String[] {});
        mNativeMethodParamNames.put(IPC.protocol.MethodNames.isSystemApp, new String[] {IPC.protocol.ParameterNames.packageName});
        mNativeMethodParamNames.put(IPC.protocol.MethodNames.forceCloseApp, new String[] {IPC.protocol.ParameterNames.packageName});
        mNativeMethodParamNames.put(IPC.protocol.MethodNames.getRunningServices, new String[] {});
        mNativeMethodParamNames.put(IPC.protocol.MethodNames.getAppIcon, new String[] {IPC.protocol.ParameterNames.packageName});
        mNativeMethodParamNames.put(IPC.protocol.MethodNames.getAccountByPackageName, new String[] {IPC.protocol.ParameterNames.packageNames});

        mNativeMethodParamTypes.put(IPC.protocol.MethodNames.checkServerUpdates, new Class[]{});
        mNativeMethodParamTypes.put(IPC.protocol.MethodNames.installApp, new Class[] {String.class, String.class});
        mNativeMethodParamTypes.put(IPC.protocol.MethodNames.getInstalledApplications, new Class[] {});
        mNativeMethodParamTypes.put(IPC.protocol.MethodNames.getApplicationPath, new Class[] {String.class});
        mNativeMethodParamTypes.put(IPC.protocol.MethodNames.getPackageInfo,new Class[] {String.class});
        mNativeMethodParamTypes.put(IPC.protocol.MethodNames.applyChanges, new Class[] {String.class, String.class, JSONArray.class, JSONObject.class});
        mNativeMethodParamTypes.put(IPC.protocol.MethodNames.getDescriptor, new Class[] {String.class});
        mNativeMethodParamTypes.put(IPC.protocol.MethodNames.isAdminEnabled, new Class[] {String.class});
        mNativeMethodParamTypes.put(IPC.protocol.MethodNames.isDeviceSecured, new Class[] {});
        mNativeMethodParamTypes.put(IPC.protocol.MethodNames.deleteApp, new Class[] {String.class});
        mNativeMethodParamTypes.put(IPC.protocol.MethodNames.getPackageName, new Class[] {});
        mNativeMethodParamTypes.put(IPC.protocol.MethodNames.isSystemApp, new Class[] {String.class});
        mNativeMethodParamTypes.put(IPC.protocol.MethodNames.forceCloseApp, new Class[] {String.class});
        mNativeMethodParamTypes.put(IPC.protocol.MethodNames.getRunningServices, new Class[] {});
        mNativeMethodParamTypes.put(IPC.protocol.MethodNames.getAppIcon, new Class[] {String.class});
        // getAccountByPackageName takes a single JSONArray of names, matching its Java parameter,
        // while every other method that takes arguments here receives Strings, except applyChanges
        // with its JSONArray and JSONObject.
        mNativeMethodParamTypes.put(IPC.protocol.MethodNames.getAccountByPackageName, new Class[] {JSONArray.class});
    }

}
