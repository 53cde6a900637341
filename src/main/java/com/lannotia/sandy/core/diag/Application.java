/*
 * Implements the application diagnostics interface by turning each call into a path-addressed get
 * or exec request through the inherited DiagInternals helpers, then copying the returned data
 * objects into sandbag result types. Most list queries follow one pattern: wrap a fresh data
 * object in a Reference, send a UINT_8 or structured argument, and map each returned entry to an
 * App whose value column carries the metric. The constructor loads a shortcut table and a list of
 * screen timeout strings from JSON files, taken either from the enrollment's D bundle directory or
 * from the app assets. Both are reloaded when the bundle version key changes in the SCUEPrefs
 * preferences. launchApp reads the shortcut table, getScreenTimeoutValues reads the timeout list,
 * and clearBackgroundApps relies on the package name captured while the shortcut table loads.
 */
package com.lannotia.sandy.core.diag;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.lannotia.core.helpers.Reference;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.StringUtils;
import com.lannotia.diagnostics.modules.data.AppBackgroundList;
import com.lannotia.diagnostics.modules.data.AppBatteryUsageList;
import com.lannotia.diagnostics.modules.data.AppCacheUsageList;
import com.lannotia.diagnostics.modules.data.AppCpuUsageList;
import com.lannotia.diagnostics.modules.data.AppDataUsageList;
import com.lannotia.diagnostics.modules.data.AppFrequencyArgsData;
import com.lannotia.diagnostics.modules.data.AppFrequencyList;
import com.lannotia.diagnostics.modules.data.AppInfoData;
import com.lannotia.diagnostics.modules.data.AppInstalledList;
import com.lannotia.diagnostics.modules.data.AppMemoryUsageList;
import com.lannotia.diagnostics.modules.data.AppStorageUsageList;
import com.lannotia.diagnostics.modules.data.ShortcutInfoData;
import com.lannotia.diagnostics.modules.data.UninstallSelectedAppData;
import com.lannotia.diagnostics.modules.data.UserUnstalledAppData;
import com.lannotia.messages.datatype.DATETIME;
import com.lannotia.messages.datatype.STRING_ASCII;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.sandy.core.DiagnosticsController;
import com.lannotia.sandy.core.JsonSerializer;
import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.DateTime;
import com.lannotia.sandy.sandbag.ExecutionStatusCodes;
import com.lannotia.sandy.sandbag.ISandyContext;
import com.lannotia.sandy.sandbag.KeyValueArrayResult;
import com.lannotia.sandy.sandbag.KeyValuePair;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.StringResult;
import com.lannotia.sandy.sandbag.diag.App;
import com.lannotia.sandy.sandbag.diag.AppFreqListResult;
import com.lannotia.sandy.sandbag.diag.AppInfo;
import com.lannotia.sandy.sandbag.diag.AppInfoResult;
import com.lannotia.sandy.sandbag.diag.AppKind;
import com.lannotia.sandy.sandbag.diag.AppListResult;
import com.lannotia.sandy.sandbag.diag.DeviceProperties;
import com.lannotia.sandy.sandbag.diag.IApplication;
import com.lannotia.sandy.sandbag.diag.Shortcut;
import com.lannotia.sandy.sandbag.diag.ShortcutMap;
import com.lannotia.sandy.sandbag.diag.UserInstalledAppCount;
import com.lannotia.sandy.sandbag.diag.UserInstalledAppCountResult;
import com.lannotia.sandy.sandbag.enrollment.IEnrollment;
import com.lannotia.sandy.sandbag.string;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The Application class provides diagnostics
 * methods for Application.
 *
 * @see com.lannotia.sandy.sandbag.diag.IApplication
 * @see DiagnosticsController
 */
public class Application extends DiagInternals implements IApplication,
        SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Shortcut table that launchApp resolves keys against. It starts empty and is replaced only
     * when a loaded file deserializes to a non-null map, so a failed reload keeps the previous
     * table.
     */
    ShortcutMap shortcutHashMap = new ShortcutMap();
    /**
     * Timeout strings served by getScreenTimeoutValues. The list starts empty and is replaced only
     * by a non-null list from the properties file.
     */
    List<String> screenTimeOutValues = new ArrayList<>();
    /**
     * Supplies the Android context and the enrollment bundle directory to both loaders, so it must
     * be set before either of them runs.
     */
    private ISandyContext mSandyContext;
    /**
     * This app's own package name. It is set at the start of initShortcutMap, before the bundle
     * directory check, so clearBackgroundApps has it even when no bundle directory is valid.
     */
    private String mPackageName;

    /**
     * Order matters here: the context is stored first because both loaders read it, and
     * initShortcutMap runs before anything relies on mPackageName.
     */
    protected Application(DiagnosticsController parent, ISandyContext sandyContext) {
        super(parent);
        mSandyContext = sandyContext;
        SharedPreferences prefs = sandyContext.getContext().getSharedPreferences("SCUEPrefs", Context.MODE_PRIVATE);
        // Registers this object so that a later bundle version change reruns both loaders.
        // Android's SharedPreferences holds listeners only weakly, so the registration lasts only
        // while this object is otherwise reachable.
        prefs.registerOnSharedPreferenceChangeListener(this);
        initShortcutMap();
        initDeviceProperties();

    }

    /**
     * Loads screen timeout values from device_properties.json. An invalid bundle directory returns
     * early and leaves the current list untouched, and any read or parse exception is logged and
     * also leaves it untouched.
     */
    private void initDeviceProperties() {
        string bundleDir = mSandyContext.getEnrollment().getDBundleDir();


        if (!StringUtils.isValid(bundleDir.value)) {
            return;
        }
        try {
            InputStream is = null;
            String FILE_NAME = "device_properties.json";
            // A bundle path containing the asset URL prefix means the file ships in the app's
            // assets, so only the file name is passed to the asset manager. Any other path is
            // treated as a filesystem directory that holds the file.
            if (bundleDir.value.contains("file:///android_asset")) {
                is = mSandyContext.getContext().getAssets().open(FILE_NAME);
            } else {
                FILE_NAME = FILE_NAME.replace("'", "").replace("..", "");
                is = new FileInputStream(bundleDir + File.separator + FILE_NAME);
            }

            // The stream is read into one buffer sized by available() and closed, then decoded as
            // UTF-8 text before it is deserialized.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");
            DeviceProperties deviceProperties = (DeviceProperties) JsonSerializer.getInstance().deserialize(json, DeviceProperties.class);
            // A null result, or a file without screenTimeoutValues, keeps the earlier list. For
            // example, a reload whose file lacks the field still serves the values from the first
            // load.
            if (null != deviceProperties) {
                if (deviceProperties.screenTimeoutValues != null) {
                    screenTimeOutValues = deviceProperties.screenTimeoutValues;
                }
            }
            Log.e("Application", "screenTimeOutValues =" + screenTimeOutValues.size());
        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        } catch (Exception e) {
            Log.e("Application", e.getMessage(), e);
            return;
        }
    }


    /**
     * Loads the shortcut table that launchApp looks keys up in. It follows the same asset-or-file
     * rules and the same early return and exception handling as initDeviceProperties.
     */
    private void initShortcutMap() {
        string bundleDir = mSandyContext.getEnrollment().getDBundleDir();
        mPackageName = mSandyContext.getContext().getApplicationContext().getPackageName();

        if (!StringUtils.isValid(bundleDir.value)) {
            return;
        }
        try {
            InputStream is = null;
            String FILE_NAME = "app_shortcuts.json";

            // The file choice depends only on the running platform level (API 26 and later read
            // the _os_8 file). The log line below reports which file was used by checking the name
            // for _os_8.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                FILE_NAME = "app_shortcuts_os_8.json";
            }

            if (bundleDir.value.contains("file:///android_asset")) {
                is = mSandyContext.getContext().getAssets().open(FILE_NAME);
            } else {
                FILE_NAME = FILE_NAME.replace("'", "").replace("..", "");
                is = new FileInputStream(bundleDir + File.separator + FILE_NAME);
            }

            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");
            ShortcutMap loadedMap = (ShortcutMap) JsonSerializer.getInstance().deserialize(json, ShortcutMap.class);
            if (loadedMap != null) {
                shortcutHashMap = loadedMap;
            }
            Log.e("Application", "shortcutSize =" + shortcutHashMap.getSize() + "  isOs8 = " + FILE_NAME.contains("_os_8"));
        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        } catch (Exception e) {
            Log.e("Application", e.getMessage(), e);
            return;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equalsIgnoreCase(IEnrollment.BundleType.D_BUNDLE.getBunldeVersionKey())) {
            initShortcutMap();
            initDeviceProperties();
        }
    }

    @Override
    public KeyValueArrayResult getAllAppAsAsKeyValueArray() {
        KeyValueArrayResult ret = new KeyValueArrayResult();
        String[] appList = getAttributes("/apps/list");
        if (appList != null) {
            for (String app : appList) {
                ret.value.add(new KeyValuePair(app, app));
            }
        }
        ret.status = ExecutionStatusCodes.Ok;
        return ret;
    }

    @Override
    public AppInfoResult getAppInfo(string appName) {
        AppInfoResult res = new AppInfoResult();
        try {
            Reference<AppInfoData> infoArgs = new Reference<AppInfoData>(new AppInfoData());
            // The status comes from the get call. The fields below are still copied whenever the
            // reference holds data, regardless of that status.
            res.status = get(String.format("/apps/list/%s/info", appName), infoArgs);

            // Timestamps pass through toDateTime, and text fields are written into the value
            // holders the result already contains, so the result object itself is never replaced.
            if (infoArgs.get() != null) {
                res.value.displayName.value = infoArgs.get().label;
                res.value.flags = infoArgs.get().flags;
                res.value.icon.value = infoArgs.get().icon;
                res.value.installedTime = toDateTime(infoArgs.get().installedTime);
                res.value.isEnabled = infoArgs.get().isEnabled;
                res.value.name.value = infoArgs.get().packageName;
                res.value.uid = infoArgs.get().uid;
                res.value.updatedTime = toDateTime(infoArgs.get().updatedTime);
                res.value.version.value = infoArgs.get().versionName;
                res.value.versionCode = infoArgs.get().versionCode;
            }
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
            res.status = ExecutionStatusCodes.Failure;
        }

        return res;
    }

    @Override
    public AppInfoResult isAppExists(string packageName) {
        AppInfoResult res = new AppInfoResult();
        try {
            Reference<AppInfoData> infoArgs = new Reference<AppInfoData>(new AppInfoData());
            STRING_ASCII appName = new STRING_ASCII();
            appName.setData(packageName.value);
            res.status = exec("/bin/app/exists", appName, infoArgs);
            if (infoArgs.get() != null) {
                res.value.displayName.value = infoArgs.get().label;
                res.value.flags = infoArgs.get().flags;
                res.value.icon.value = infoArgs.get().icon;
                res.value.installedTime = toDateTime(infoArgs.get().installedTime);
                res.value.isEnabled = infoArgs.get().isEnabled;
                res.value.name.value = infoArgs.get().packageName;
                res.value.uid = infoArgs.get().uid;
                res.value.updatedTime = toDateTime(infoArgs.get().updatedTime);
                res.value.version.value = infoArgs.get().versionName;
                res.value.versionCode = infoArgs.get().versionCode;
            }
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
            res.status = ExecutionStatusCodes.Failure;
        }

        return res;
    }

    @Override
    public StringResult getAppDisplayNameAsString(String appName) {
        StringResult appRet = new StringResult();
        try {
            Reference<AppInfoData> infoArgs = new Reference<AppInfoData>(new AppInfoData());
            appRet.status = get(String.format("/apps/list/%s/info", appName), infoArgs);
            if (infoArgs.get() != null) {
                appRet.value.value = infoArgs.get().label;
            }

        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
            appRet.status = ExecutionStatusCodes.Failure;
        }

        return appRet;
    }

    @Override
    public AppListResult getAppByCpuUsageList(int cpuUsage) {
        AppListResult res = new AppListResult();
        try {
            Reference<AppCpuUsageList> appCpuUsageList = new Reference<>(new AppCpuUsageList());
            UINT_8 argCPUUsage = new UINT_8();
            // The cast keeps only the low 8 bits, so arguments outside 0..255 wrap. For example,
            // 300 is sent as 44, and -1 as 255 read unsigned.
            argCPUUsage.setData((byte) cpuUsage);
            res.status = exec("/bin/tests/apps/top-cpu-usage", argCPUUsage, appCpuUsageList, 20000);
            if (appCpuUsageList.get() != null) {
                // app_kind indexes AppKind.values(), so an out-of-range code throws inside the
                // loop. The catch then sets Failure, and the entries already added stay in the
                // list.
                for (AppCpuUsageList.AppCpuUsage cpuUsgaeApp : appCpuUsageList.get().apps)
                    res.value.add(new App(cpuUsgaeApp.packageName, cpuUsgaeApp.name, String.valueOf(cpuUsgaeApp.cpuUsage), AppKind.values()[cpuUsgaeApp.app_kind]));
            }
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
            res.status = ExecutionStatusCodes.Failure;
        }

        return res;
    }

    @Override
    public AppListResult getAppByStorageUsageList(int storageUsage) {
        AppListResult res = new AppListResult();
        try {
            Reference<AppStorageUsageList> appStorageUsageList = new Reference<>(new AppStorageUsageList());
            UINT_8 argStorageUsage = new UINT_8();
            argStorageUsage.setData((byte) storageUsage);
            res.status = exec("/bin/tests/apps/top-storage-usage", argStorageUsage, appStorageUsageList, 20000);
            if (appStorageUsageList.get() != null) {
                for (AppStorageUsageList.AppStorageUsage storageUsgaeApp : appStorageUsageList.get().apps)
                    res.value.add(new App(storageUsgaeApp.packageName, storageUsgaeApp.name, String.valueOf(storageUsgaeApp.storage.totalSize), AppKind.values()[storageUsgaeApp.app_kind]));
            }
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
            res.status = ExecutionStatusCodes.Failure;
        }

        return res;
    }

    @Override
    public AppListResult getAppByMemUsageList(int memUsage) {
        AppListResult memoryUsageAppList = new AppListResult();
        try {
            Reference<AppMemoryUsageList> appMemoryUsageList = new Reference<>(new AppMemoryUsageList());
            UINT_8 args = new UINT_8();
            args.setData((byte) memUsage);
            memoryUsageAppList.status = exec("/bin/tests/apps/top-mem-usage", args, appMemoryUsageList, 20000);
            if (appMemoryUsageList.get() != null) {
                for (AppMemoryUsageList.AppMemoryUsage memUsgaeApp : appMemoryUsageList.get().apps)
                    memoryUsageAppList.value.add(new App(memUsgaeApp.packageName, memUsgaeApp.name, String.valueOf(memUsgaeApp.memoryUsage), AppKind.values()[memUsgaeApp.app_kind]));
            }
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
            memoryUsageAppList.status = ExecutionStatusCodes.Failure;
        }


        return memoryUsageAppList;
    }

    @Override
    public AppListResult getRecentlyInstalledAppList(DateTime dateTime, int numOfDays) {
        AppListResult rApps = new AppListResult();
        try {
            Reference<AppInstalledList> installedAppList = new Reference<AppInstalledList>(new AppInstalledList());
            DATETIME date = fromDateTime(dateTime);
            rApps.status = exec("/bin/tests/apps/recent-installed", date, installedAppList);
            if (installedAppList.get() != null) {
                for (AppInstalledList.AppInstalled installedApp : installedAppList.get().apps)
                    rApps.value.add(new App(installedApp.packageName, installedApp.name, toDateTimeString(installedApp.installedTime), AppKind.values()[installedApp.app_kind]));
            }
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
            rApps.status = ExecutionStatusCodes.Failure;
        }

        return rApps;
    }

    @Override
    public AppListResult getAppByBatteryUsageList(int batteryUsage) {
        AppListResult res = new AppListResult();
        try {
            Reference<AppBatteryUsageList> appBatteryUsageList = new Reference<>(new AppBatteryUsageList());
            UINT_8 argBatteryUsage = new UINT_8();
            argBatteryUsage.setData((byte) batteryUsage);
            res.status = exec("/bin/tests/apps/top-battery-usage", argBatteryUsage, appBatteryUsageList, 20000);
            if (appBatteryUsageList.get() != null) {
                for (AppBatteryUsageList.AppBatteryUsage batteryUsage1 : appBatteryUsageList.get().usageList)
                    res.value.add(new App(batteryUsage1.packageName, batteryUsage1.displayName, String.valueOf(batteryUsage1.usage), AppKind.values()[batteryUsage1.app_kind]));
            }
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
            res.status = ExecutionStatusCodes.Failure;
        }

        return res;
    }

    @Override
    public AppListResult getAppByDataUsageList(int DataUsage) {
        AppListResult appDataUsageList = new AppListResult();


        try {
            UINT_8 args = new UINT_8();
            args.setData((byte) DataUsage);
            Reference<AppDataUsageList> mMobileData = new Reference<AppDataUsageList>(new AppDataUsageList());
            Reference<AppDataUsageList> mWifiData = new Reference<AppDataUsageList>(new AppDataUsageList());
            appDataUsageList.status = exec("/bin/tests/apps/top-net-usage/mobile", args, mMobileData);
            appDataUsageList.status = exec("/bin/tests/apps/top-net-usage/wifi", args, mWifiData);
            // Wifi entries are appended after any mobile entries. Each value is received
            // plus transmitted bytes, and a package can appear twice, once per network type.
            if (mMobileData.get() != null) {
                for (AppDataUsageList.AppDataUsage dataUsageApp : mMobileData.get().apps)
                    appDataUsageList.value.add(new App(dataUsageApp.packageName, dataUsageApp.name, String.valueOf(dataUsageApp.traffic.totalRxBytes + dataUsageApp.traffic.totalTxBytes), AppKind.values()[dataUsageApp.app_kind]));
            }
            if (mWifiData.get() != null){
                for (AppDataUsageList.AppDataUsage dataUsageApp : mWifiData.get().apps)
                    appDataUsageList.value.add(new App(dataUsageApp.packageName, dataUsageApp.name, String.valueOf(dataUsageApp.traffic.totalRxBytes + dataUsageApp.traffic.totalTxBytes), AppKind.values()[dataUsageApp.app_kind]));
            }
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
            appDataUsageList.status = ExecutionStatusCodes.Failure;
        }


        return appDataUsageList;
    }

    @Override
    public AppListResult getBackgroundAppList(int accuracyLevel) {
        AppListResult res = new AppListResult();
        try {
            Reference<AppBackgroundList> backgroundAppList = new Reference<>(new AppBackgroundList());
            UINT_8 arg = new UINT_8();
            arg.setData((byte) accuracyLevel);
            res.status = exec("/bin/tests/apps/background-apps", arg, backgroundAppList, 20000);

            if (backgroundAppList.get() != null) {
                for (AppBackgroundList.AppBackground backgroundapp : backgroundAppList.get().apps) {
                    res.value.add(new App(backgroundapp.packageName, backgroundapp.name, String.valueOf(backgroundapp.usage), AppKind.values()[backgroundapp.app_kind]));
                }
            }
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
            res.status = ExecutionStatusCodes.Failure;
        }

        return res;
    }

    @Override
    public AppListResult getForegroundAppList(int accuracyLevel) {
        AppListResult res = new AppListResult();
        try {
            Reference<AppBackgroundList> backgroundAppList = new Reference<>(new AppBackgroundList());
            UINT_8 arg = new UINT_8();
            arg.setData((byte) accuracyLevel);
            res.status = exec("/bin/tests/apps/foreground-apps", arg, backgroundAppList, 20000);

            if (backgroundAppList.get() != null) {
                for (AppBackgroundList.AppBackground backgroundapp : backgroundAppList.get().apps) {
                    res.value.add(new App(backgroundapp.packageName, backgroundapp.name, String.valueOf(backgroundapp.usage), AppKind.values()[backgroundapp.app_kind]));
                }
            }
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
            res.status = ExecutionStatusCodes.Failure;
        }

        return res;
    }

    @Override
    public NumericResult getForegroundAppsCount() {
        NumericResult res = new NumericResult();
        try {
            Reference<AppBackgroundList> backgroundAppList = new Reference<>(new AppBackgroundList());
            UINT_8 arg = new UINT_8();
            arg.setData((byte) 0);
            res.status = exec("/bin/tests/apps/foreground-apps", arg, backgroundAppList, 20000);
            if (backgroundAppList.get() == null) {
                res.value = -1.0;
            } else {
                res.value = (double) backgroundAppList.get().apps.size();
            }
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
            res.status = ExecutionStatusCodes.Failure;
        }
        return res;
    }

    @Override
    public SResultValue clearAppCache(string appName) {
        SResultValue ret = new SResultValue();
        ret.status = exec(String.format("/apps/list/%s/clearcache", appName));
        return ret;
    }

    @Override
    public AppListResult getAppByCacheUsageList(int cacheSize) {
        AppListResult res = new AppListResult();
        try {
            Reference<AppCacheUsageList> appCacheUsageList = new Reference<>(new AppCacheUsageList());
            UINT_8 argCPUUsage = new UINT_8();
            argCPUUsage.setData((byte) cacheSize);
            res.status = exec("/bin/tests/apps/top-cache-usage", argCPUUsage, appCacheUsageList, 20000);
            if (appCacheUsageList.get() != null) {
                for (AppCacheUsageList.AppCacheUsage cacheUsgaeApp : appCacheUsageList.get().apps)
                    res.value.add(new App(cacheUsgaeApp.packageName, cacheUsgaeApp.name, String.valueOf(cacheUsgaeApp.cache.cacheSize), AppKind.values()[cacheUsgaeApp.app_kind]));
            }
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
            res.status = ExecutionStatusCodes.Failure;
        }
        return res;
    }

    @Override
    public UserInstalledAppCountResult getUserInstalledAppSize() {
        UserInstalledAppCountResult ret = new UserInstalledAppCountResult();
        try {
            Reference<UserUnstalledAppData> userIntalled = new Reference<>(new UserUnstalledAppData());
            ret.status = get("/apps/user-installed", userIntalled, 15000);

            if (userIntalled.get() != null) {
                ret.value.appCount = userIntalled.get().appCount;
            }
        } catch (Exception ex) {
            ret.status = ExecutionStatusCodes.Failure;
        }

        return ret;
    }

    @Override
    public SResultValue uninstallApp(string appName) {
        SResultValue resultV = new SResultValue();
        try {
            resultV.status = exec(String.format("/apps/list/%s/uninstall", appName), 25000);
        } catch (Exception ex) {
            resultV.status = ExecutionStatusCodes.Failure;
            ApLog.printStackTrace(ex);
        }

        return resultV;
    }

    @Override
    public SResultValue uninstallApp(string appName, boolean silent) {
        SResultValue resultV = new SResultValue();
        try {
            UINT_8 argSilent = new UINT_8();

            argSilent.setData((byte) (silent ? 1 : 0));
            resultV.status = exec(String.format("/apps/list/%s/uninstall", appName), argSilent, 6000);
        } catch (Exception ex) {
            resultV.status = ExecutionStatusCodes.Failure;
            ApLog.printStackTrace(ex);
        }

        return resultV;
    }

    @Override
    public SResultValue updateApp(string appName) {
        SResultValue ret = new SResultValue();
        ret.status = ExecutionStatusCodes.NotFound;
        return ret;
    }

    @Override
    public SResultValue terminateApp(string appName) {
        SResultValue res = new SResultValue();
        // appName must be non-null, because its value is read before the try. An exception is
        // reported as 420.
        STRING_ASCII args = new STRING_ASCII();
        args.setData(appName.value);
        try {
            res.status = exec("/apps/kill-app", args);
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
            res.status = ExecutionStatusCodes.Failure;
        }
        return res;
    }

    @Override
    public SResultValue disableApp(string appName) {
        SResultValue res = new SResultValue();
        STRING_ASCII args = new STRING_ASCII();
        args.setData(appName.value);
        try {
            res.status = exec("/apps/disable-app", args);
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
        }
        return res;
    }

    @Override
    public SResultValue clearRecentApps(string packageName) {
        SResultValue res = new SResultValue();
        STRING_ASCII args = new STRING_ASCII();
        if (packageName == null) {
            args.setData("");
        } else {
            args.setData(packageName.value);
        }
        try {
            res.status = exec("/dev/memory/clear_recent", args);
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
        }
        return res;
    }

    @Override
    public SResultValue clearBackgroundApps(string packageName) {
        SResultValue res = new SResultValue();

        AppListResult runningApps = getForegroundAppList(0);

        // Apps are terminated only when the listing succeeded with at least one entry. Otherwise
        // no kill request is sent at all.
        if (
            runningApps.status == ExecutionStatusCodes.Ok && runningApps.value.size() >= 1) {
            for (App app : runningApps.value) {

                // Terminate every running app except this one
                if (!app.packageName.equals(mPackageName)) {
                    string appName = new string(app.packageName);
                    terminateApp(appName);
                }
            }


        }
        res.status = ExecutionStatusCodes.Ok;
        return res;
    }

    @Override
    public BooleanResult isAppUpdateAvailable(string appName) {
        BooleanResult ret = new BooleanResult();
        ret.status = ExecutionStatusCodes.NotFound;
        return ret;
    }

    @Override
    public SResultValue launchAppInfo(DataArray<KeyValuePair> keyValuePair) {
        SResultValue res = new SResultValue();
        try {
            if (keyValuePair.size() > 0) {

                String appName = new String();
                for (KeyValuePair keyValuePair1 : keyValuePair) {
                    if (keyValuePair1.key.value.equalsIgnoreCase("packagename")) {
                        appName = keyValuePair1.value.value;
                        break;
                    }
                }
                res.status = exec(String.format("/launcher/apps/list/%s/clearcache", appName));
            }
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
            res.status = ExecutionStatusCodes.Failure;
        }
        return res;
    }

    @Override
    public AppFreqListResult getAppByFrequencyList(boolean running, int noOfDaysSinceLastLaunched, int least_frequently_app_percent, boolean file_size) {
        AppFreqListResult appFrequencyList = new AppFreqListResult();
        AppFrequencyArgsData data = new AppFrequencyArgsData();
        data.count = least_frequently_app_percent;
        data.interval = noOfDaysSinceLastLaunched;
        data.running = running;
        data.getsize = file_size;


        try {
            Reference<AppFrequencyList> infoArgs = new Reference<AppFrequencyList>(new AppFrequencyList());
            appFrequencyList.status = exec("/apps/non-frequent", data, infoArgs, 50000);

            if (infoArgs.get() != null) {
                for (AppFrequencyList.AppFrequency frequencyList : infoArgs.get().apps)
                    appFrequencyList.value.add(new App(frequencyList.packageName, frequencyList.name, String.valueOf(frequencyList.lastInstalled), AppKind.values()[frequencyList.app_kind]));
                appFrequencyList.totalsize = infoArgs.get().size;
            }
        } catch (Exception ex) {
            appFrequencyList.status = ExecutionStatusCodes.Failure;
        }
        return appFrequencyList;
    }

    /* Returns all apps, each flagged whether it went unused for the given number of days.
     */
    @Override
    public AppListResult getUnusedAppAndAllApps(int noOfDaysSinceLastLaunched) {
        // Sets only interval and getAllAppsWithUnUsedFlag, so count, running and getsize keep
        // their AppFrequencyArgsData defaults. The result is built as an AppFreqListResult so that
        // totalsize is filled, though callers receive it through the AppListResult return type.
        AppFreqListResult appFrequencyList = new AppFreqListResult();
        AppFrequencyArgsData data = new AppFrequencyArgsData();
        data.interval = noOfDaysSinceLastLaunched;
        data.getAllAppsWithUnUsedFlag = true;

        try {

            Reference<AppFrequencyList> infoArgs = new Reference<AppFrequencyList>(new AppFrequencyList());
            appFrequencyList.status = exec("/apps/non-frequent", data, infoArgs, 50000);

            if (infoArgs.get() != null) {
                for (AppFrequencyList.AppFrequency frequencyList : infoArgs.get().apps) {
                    // Each App is filled field by field so it also carries isLessFrequent and
                    // appSize. The four-argument App constructor used elsewhere takes no values
                    // for those fields.
                    App app = new App();
                    app.isLessFrequent = frequencyList.isLessFrequent;
                    app.totalAppSize = frequencyList.appSize;
                    app.packageName = frequencyList.packageName;
                    app.displayName = frequencyList.name;
                    app.app_kind = AppKind.values()[frequencyList.app_kind];
                    app.value = String.valueOf(frequencyList.lastInstalled);
                    appFrequencyList.value.add(app);
                }
                appFrequencyList.totalsize = infoArgs.get().size;
            }
        } catch (Exception ex) {
            appFrequencyList.status = ExecutionStatusCodes.Failure;
        }
        return appFrequencyList;
    }

    @Override
    public SResultValue launchApp(int appLaunchKey, string dataUriValue) {
        SResultValue status = new SResultValue();
        Shortcut shortcut = shortcutHashMap.getShortcut(String.valueOf(appLaunchKey));

        if (shortcut == null) {
            status.status = ExecutionStatusCodes.NotFound;
        } else {

            ShortcutInfoData shortcutInfoData = new ShortcutInfoData();
            shortcutInfoData.intenttype = shortcut.intenttype;
            shortcutInfoData.action = shortcut.action.value;
            shortcutInfoData.category = shortcut.category.value;
            shortcutInfoData.className = shortcut.className.value;
            // A valid caller-supplied data URI overrides the one stored in the shortcut; otherwise
            // the shortcut's own URI is sent. dataUriValue must be non-null because its value is
            // read here, outside the try.
            shortcutInfoData.dataUri = StringUtils.isValid(dataUriValue.value) ? dataUriValue.value : shortcut.dataUri.value;
            shortcutInfoData.packageName = shortcut.packageName.value;
            shortcutInfoData.flags = shortcut.flags;
            shortcutInfoData.datatype = shortcut.dataType.value;
            shortcutInfoData.extra = shortcut.extra;

            // Only the exec call is inside the try, so exceptions from the field copies above
            // reach the caller.
            try {
                status.status = exec("/apps/short-cut", shortcutInfoData);
            } catch (Exception e) {
                ApLog.printStackTrace(e);
                status.status = ExecutionStatusCodes.Failure;
            }
        }
        return status;
    }


    @Override
    public KeyValueArrayResult uninstlallApps(DataArray<App> apps) {
        KeyValueArrayResult status = new KeyValueArrayResult();
        AppInstalledList appInstalledList = new AppInstalledList();
        for(App app : apps){

            if(StringUtils.isValid(app.packageName)) {
                AppInstalledList.AppInstalled appInstalled = new AppInstalledList.AppInstalled();
                appInstalled.packageName = app.packageName;
                appInstalled.name = app.displayName;
                appInstalledList.apps.add(appInstalled);
            }
        }

        try{

            Reference<UninstallSelectedAppData> aRef = new Reference<UninstallSelectedAppData>(new UninstallSelectedAppData());

            status.status = exec("/dev/storage/uninstallSelectedApps", appInstalledList, aRef, 50000);
            // Pairs are built only when the reply holds a non-empty result list. Otherwise the
            // pair list stays empty while the status is still the one returned by exec.
            if( aRef.get() != null && (aRef.get().uninstalled_apps_result != null) && (aRef.get().uninstalled_apps_result.size() != 0)) {
                UninstallSelectedAppData uninstalledList = aRef.get();
                for(App app : apps) {
                    // Each input app maps to String.valueOf of its entry in the reply, or to
                    // "false" when the reply lacks it. For example, inputs A and B with a reply
                    // containing only A give A with its entry and B with "false".
                    if(uninstalledList.uninstalled_apps_result.contains(app.packageName)) {
                        status.value.add(new KeyValuePair(app.packageName, String.valueOf(uninstalledList.uninstalled_apps_result.get(app.packageName))));
                    }else{
                        status.value.add(new KeyValuePair(app.packageName, String.valueOf(false)));
                    }
                }

            }
        }catch (Exception e){
           // Exceptions are printed and reported as 420.
           e.printStackTrace();
           status.status = ExecutionStatusCodes.Failure;
        }

        return status;
    }

    @Override
    public DataArray<Double> getScreenTimeoutValues() {
        String values = null;
        if (null != screenTimeOutValues && screenTimeOutValues.size() > 0) {
            values = StringUtils.join(screenTimeOutValues.toArray(new String[0]), ", ");
        }
        return toNumericIntegerArray(values);

    }
}
