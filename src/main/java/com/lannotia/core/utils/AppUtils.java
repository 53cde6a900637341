package com.lannotia.core.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemProperties;

import com.lannotia.core.R;
import com.lannotia.core.activities.UninstallConfirm;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.preferences.ApSessionPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/*
 * AppUtils.java
 * <p>
 * Description : Utility class has helper methods to get App specific information like devices details,privilege detail for the application etc.
 */
public class AppUtils {
    public static final String GCM_MESSAGE = "com.lannotia.gcm.message";
    public static final String GCM_MESSAGE_RECEIVED = "com.lannotia.gcm.message.received";
    public static final String SMARTCARE_PREF = "SmartCare";
    public static final String DPC_PACKAGE_NAME = "com.google.android.testdpc";
    public static String softwareVersion = Build.VERSION.INCREMENTAL;
    private static final int PKG_INFO_FLAGS = 29151;
    private static AppUtils ourInstance = null;
    private static HashMap<String, String> SW_Version_API_Params = new HashMap<>();
    private static boolean autoConnect = false;
    private static String TnC_ACCEPTED_KEY = "tnc_accepted";
    List<String> permissions = new ArrayList<String>();
    private PackageInfo ourPackageInfo = null;
    private Context context = null;
    private boolean appPreloaded = false;
    private boolean appSideLoaded = true;

    static {
        SW_Version_API_Params.put("motorola", "ro.build.version.full");
        // From API 28 on, the lge entry points at a vendor-prefixed property name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            SW_Version_API_Params.put("lge", "ro.vendor.lge.swversion");
        } else {
            SW_Version_API_Params.put("lge", "ro.lge.swversion");
        }
        SW_Version_API_Params.put("pantech", "ro.product.baseband_ver");
        SW_Version_API_Params.put("htc", "ro.product.version");

        // Static initializers run in textual order, so this reassignment repeats the field
        // initializer and the steps below start from the raw incremental build string.
        softwareVersion = Build.VERSION.INCREMENTAL;
        try {
            // The manufacturer is lowercased with a fixed locale, so the map lookup does not
            // depend on the device language. A mapped manufacturer takes its system property
            // value. Any other keeps the incremental string cut at its first dot, e.g. "123.456"
            // becomes "123", and a string with no dot is kept whole.
            if (SW_Version_API_Params.containsKey(Build.MANUFACTURER.toLowerCase(Locale.ENGLISH))) {
                softwareVersion = SystemProperties.get(SW_Version_API_Params.get(Build.MANUFACTURER.toLowerCase(Locale.ENGLISH)));
                if (Build.MANUFACTURER.equalsIgnoreCase("motorola")) {
                    // Drops everything up to and including the first dot, e.g. "A.B.C" becomes
                    // "B.C". With no dot, indexOf gives -1, so the substring starts at 0 and the
                    // whole value is kept.
                    softwareVersion = softwareVersion.substring(softwareVersion.indexOf(".") + 1);
                }
            } else if (softwareVersion.indexOf(".") >= 0) {
                softwareVersion = softwareVersion.substring(0, softwareVersion.indexOf("."));
            }
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
            softwareVersion = Build.VERSION.INCREMENTAL;
        }
    }

    /*
     * Private Constructor
     *
     * Description: Constructor gets the Application Info and collect all permissions from manifest file.
     */
    private AppUtils(Context value) {
        // Any exception here is only logged and the instance is still created. context stays set,
        // but ourPackageInfo may stay null, permissions may be partly filled, and the flags keep
        // their defaults.
        try {
            context = value;
            ApLog.setDebuggable(false);
            ourPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PKG_INFO_FLAGS);
            int i = 0;
            for (String permRequested : ourPackageInfo.requestedPermissions) {
                permissions.add(i++, permRequested);
            }
            // Preloaded means a system image app, or a system app that has since been updated.
            // FLAG_SYSTEM has the value 1, so comparing with 1 tests that bit.
            appPreloaded = ((ourPackageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1 ||
                    (ourPackageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
            // The two flags are always opposites, including when the constructor fails early and
            // they keep their defaults of false and true.
            appSideLoaded = !appPreloaded;
            autoConnect = context.getResources().getBoolean(R.bool.AUTO_CONNECT);
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
        }
    }


    /*
     * getInstance(Context value)
     *
     * Description: The method calls the private constructor and returns the class instance.
     */
    public static AppUtils getInstance(Context value) {
        // The first context passed in is kept. Later calls return the same instance and ignore
        // their argument.
        if (ourInstance == null) {
            ourInstance = new AppUtils(value);
        }
        return ourInstance;
    }

    /**
     * Re-reads the resource and refreshes the shared field that the instance method
     * autoConnectEnabled() returns.
     */
    public static boolean autoConnectEnabled(Context context) {
        autoConnect = context.getResources().getBoolean(R.bool.AUTO_CONNECT);
        return autoConnect;
    }

    public static boolean checkAccountsPrivileged(Context value) {
        return (value.getPackageManager().checkPermission("android.permission.GET_ACCOUNTS", value.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean checkCoarseLocationPermission(Context value) {
        return (value.getPackageManager().checkPermission("android.permission.ACCESS_COARSE_LOCATION", value.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean checkFineLocationPermission(Context value) {
        return (value.getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION", value.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean checkReadPhoneState(Context value) {
        return (value.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE", value.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }


    public static boolean checkLocationPermission(Context value) {
        // Non-short-circuit OR, so both checks always run. The result is true when either fine or
        // coarse location is granted.
        return checkFineLocationPermission(value) | checkCoarseLocationPermission(value);
    }


    public static final boolean isSystemApp(int flags) {
        return (flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
    }

    public static final boolean isRemovable(int flags) {
        // True for any non-system app, and for a system app only when it also carries the updated
        // flag.
        return isUpdatedSystemApp(flags) || !isSystemApp(flags);
    }

    public static final boolean isUpdatedSystemApp(int flags) {
        return (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
    }

    /*
     * checkWriteApnPrivileged()
     *
     * Description: This method returns true if the application has permission to write APN settings, false otherwise.
     */
    public static boolean checkWriteApnPrivileged(Context value) {
        return (value.getPackageManager().checkPermission("android.permission.WRITE_APN_SETTINGS", value.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }


    /*
     * checkInstallPackagePrivileged(Context value)
     *
     * Description: This method returns true if the application is can silent install application, false otherwise.
     */
    public static boolean checkInstallPackagePrivileged(Context value) {
        return (value.getPackageManager().checkPermission("android.permission.INSTALL_PACKAGES", value.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }

    /*
     * checkDevicePowerPrivileged(Context value)
     *
     * Description: This method returns true if the application is can do reboot or shutdown call, false otherwise.
     */
    public static boolean checkDevicePowerPrivileged(Context value) {
        return (value.getPackageManager().checkPermission("android.permission.DEVICE_POWER", value.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }

    /*
     * checkDumpPrivileged(Context value)
     *
     * Description: This method returns true if dump permission is available, false otherwise.
     */
    public static boolean checkDumpPrivileged(Context value) {
        return (value.getPackageManager().checkPermission("android.permission.DUMP", value.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }

    /*
     * checkBatteryStatPrivileged(Context value)
     *
     * Description: This method returns true if package has battery stats permission, false otherwise.
     */
    public static boolean checkBatteryStatPrivileged(Context value) {
        return (value.getPackageManager().checkPermission("android.permission.BATTERY_STATS", value.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }


    /*
     * checkUserStatsPrivileged(Context value)
     *
     * Description: This method returns true if application has permission to get Usage Stats Manager, false otherwise.
     */
    public static boolean checkUserStatsPrivileged(Context value) {
        boolean granted = false;
        AppOpsManager appOps = (AppOpsManager) value.getSystemService(Context.APP_OPS_SERVICE);
        // On API 21 and up the decision comes from the usage-stats app op. Older releases fall
        // back to the PACKAGE_USAGE_STATS permission check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int op_usage_status;
            op_usage_status = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), value.getPackageName());
            if (op_usage_status == AppOpsManager.MODE_ALLOWED) {
                granted = true;
            } else if (op_usage_status == AppOpsManager.MODE_DEFAULT) { // probe by querying the last year's usage stats
                UsageStatsManager usm = null;
                usm = (UsageStatsManager) value.getSystemService(Context.USAGE_STATS_SERVICE);
                Calendar calendar = Calendar.getInstance();
                long endTime = calendar.getTimeInMillis();
                calendar.add(calendar.YEAR, -1);
                long startTime = calendar.getTimeInMillis();
                // The result of this query decides the answer, and a null result counts as no
                // access.
                List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, startTime, endTime);
                if (stats == null || stats == Collections.EMPTY_LIST) {
                    granted = false;
                } else {
                    granted = true;
                }
            } else {
                // Any other mode means no access, without probing.
                granted = false;
            }
        } else if (value.getPackageManager().checkPermission("android.permission.PACKAGE_USAGE_STATS",
                value.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            granted = true;
        } else {
            granted = false;
        }

        return granted;
    }

    /*
     * checkDataUsageStatPrivileged(Context value)
     *
     * Description: This method returns true if application has permission to use Network stats manager, false otherwise.
     */
    public static boolean checkDataUsageStatPrivileged(Context value) {
        // Both permissions must be granted; either one alone gives false.
        if ((value.getPackageManager().checkPermission("android.permission.MANAGE_NETWORK_POLICY", value.getPackageName()) == PackageManager.PERMISSION_GRANTED)
                && (value.getPackageManager().checkPermission("android.permission.READ_NETWORK_USAGE_HISTORY", value.getPackageName()) == PackageManager.PERMISSION_GRANTED))
            return true;
        else
            return false;
    }

    /*
     * checkAirPlanePrivileged(Context value)
     *
     * Description: This method returns true if application has permission to change secure settings.
     */
    public static boolean checkAirPlanePrivileged(Context value) {
        // Checks the same permission as checkSecureSettings.
        return (value.getPackageManager().checkPermission("android.permission.WRITE_SECURE_SETTINGS", value.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }

    /*
     * checkReadExtStoragePrivileged(Context value)
     *
     * Description: This method returns true if application has permission to read external storage.
     */
    public static boolean checkReadExtStoragePrivileged(Context value) {
        return (value.getPackageManager().checkPermission("android.permission.READ_EXTERNAL_STORAGE", value.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }

    /*
     * checkWriteExtStoragePrivileged(Context value)
     *
     * Description: This method returns true if application has permission to write external storage.
     */
    public static boolean checkWriteExtStoragePrivileged(Context value) {
        return (value.getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", value.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }

    /*
     * checkConnectivityInternalPriveleged(Context value)
     *
     * Description: This method returns true if application has the connectivity internal permission.
     */
    public static boolean checkConnectivityInternalPriveleged(Context value) {
        return (value.getPackageManager().checkPermission("android.permission.CONNECTIVITY_INTERNAL", value.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }


    /*
     * checkNetworkSettings(Context value)
     *
     * Description: This method returns true if application has the network settings permission.
     */
    public static boolean checkNetworkSettings(Context value) {
        return (value.getPackageManager().checkPermission("android.permission.NETWORK_SETTINGS", value.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }

    /*
     * checkSecureSettings(Context value)
     *
     * Description: This method returns true if application has permission to write secure settings.
     */
    public static boolean checkSecureSettings(Context value) {
        return (value.getPackageManager().checkPermission("android.permission.WRITE_SECURE_SETTINGS", value.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }

    /*
     * checkDeletePackagesPriveleged(Context value)
     *
     * Description: This method returns true if application has permission to delete package.
     */
    public static boolean checkDeletePackagesPriveleged(Context value) {
        return (value.getPackageManager().checkPermission("android.permission.DELETE_PACKAGES", value.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }

    /*
     * checkTerminateCallPrivileged(Context value)
     *
     * Description: This method returns true if application has permission to modify phone state.
     */
    public static boolean checkTerminateCallPrivileged(Context value) {
        return (value.getPackageManager().checkPermission("android.permission.MODIFY_PHONE_STATE", value.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }

    /*
     * checkDataLimitPrivileged(Context value)
     *
     * Description: This method returns true if application has the connectivity internal permission.
     */
    public static boolean checkDataLimitPrivileged(Context value) {
        // Checks the same permission as checkConnectivityInternalPriveleged.
        return (value.getPackageManager().checkPermission("android.permission.CONNECTIVITY_INTERNAL", value.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }

    /*
     * checkScreenCapturePrivileged(Context value)
     *
     * Description: This method returns true if application has permission to read the frame buffer.
     */
    public static boolean checkScreenCapturePrivileged(Context value) {
        return (value.getPackageManager().checkPermission("android.permission.READ_FRAME_BUFFER", value.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }


    /**
     * checkClearDataPrivileged
     * <p>
     * This method returns true if it has permission to clear app user data
     */
    public static boolean checkClearDataPrivileged(Context value) {
        return (value.getPackageManager().checkPermission("android.permission.CLEAR_APP_USER_DATA", value.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * checkClearCachePrivileged(Context value)
     * <p>
     * This method returns true if it has permission to delete cache files
     */
    public static boolean checkClearCachePrivileged(Context value) {
        return (value.getPackageManager().checkPermission("android.permission.DELETE_CACHE_FILES", value.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * checkInjectEventPrivileged(Context value)
     * <p>
     * This method returns true if it has permission to inject events
     */
    public static boolean checkInjectEventPrivileged(Context value) {
        return (value.getPackageManager().checkPermission("android.permission.INJECT_EVENTS", value.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean checkRealTasksPrivileged(Context value) {
        return (value.getPackageManager().checkPermission("android.permission.REAL_GET_TASKS", value.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean checkForceStopPackagesPrivileged(Context value) {
        return (value.getPackageManager().checkPermission("android.permission.FORCE_STOP_PACKAGES", value.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean checkChangeComponentEnabledStatePrivileged(Context value) {
        return (value.getPackageManager().checkPermission("android.permission.CHANGE_COMPONENT_ENABLED_STATE", value.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }


    /**
     * isUserBuild()
     * <p>
     * This method returns true if the device runs a "user" build
     */
    public static boolean isUserBuild() {
        // The match is case-insensitive, so "USER" also counts.
        return Build.TYPE.equalsIgnoreCase("user");
    }


    /**
     * checkVibratorPrivileged(Context value)
     * <p>
     * This method returns true if it has permission for vibrator privileges
     */
    public static boolean checkVibratorPrivileged(Context value) {
        return (value.getPackageManager().checkPermission("android.permission.VIBRATE", value.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * checkReadSmsPrivileged(Context value)
     * <p>
     * This method returns true if it has permission for Read Sms privileges
     */
    public static boolean checkReadSmsPrivileged(Context value) {
        return (value.getPackageManager().checkPermission("android.permission.READ_SMS", value.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }


    /**
     * checkMacPermissionGranted(Context value)
     * <p>
     * This method returns true if it has permission to read the local MAC address
     */
    public static boolean checkMacPermissionGranted(Context value) {
        return (value.getPackageManager().checkPermission("android.permission.LOCAL_MAC_ADDRESS", value.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }

    /*
     * autoConnectEnabled()
     *
     * Description: This method returns true if the bool.AUTO_CONNECT has "true" value, false otherwise.
     */
    public boolean autoConnectEnabled() {
        // Returns the value last read by the constructor or by the static
        // autoConnectEnabled(Context). It does not re-read the resource.
        return autoConnect;
    }


    /*
     * isAppSideLoaded()
     *
     * Description: This method returns true if the application is not preinstalled (not a system app).
     */
    public boolean isAppSideLoaded() {
        return appSideLoaded;
    }


    /*
     * isAppPreloaded()
     *
     * Description: This method returns true if the application is preinstalled (system app).
     */
    public boolean isAppPreloaded() {
        return appPreloaded;
    }

    /*
     * getDeploymentDpcName()
     *
     * Description: This method returns dpc name configuration from the manangement console.
     */
    public String getDeploymentDpcName() {
        String value = null;
        // Application restrictions need API 21. Below that, or when the key is absent, the result
        // is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            value = getStringFromRestriction(context.getString(R.string.key_dpc_pkgname), null);
        }
        return value;
    }


    /*
     * getStringFromRestriction(String value, String defaultValue)
     *
     * Description: This method is a helper for getDeploymentDpcName.
     */
    @TargetApi(21)
    public String getStringFromRestriction(String value, String defaultValue) {
        String result = null;
        RestrictionsManager restrictionsManager =
                (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
        Bundle restrictions = restrictionsManager.getApplicationRestrictions();
        // With no restrictions bundle or no entry for the key, defaultValue is returned as is.
        if (restrictions != null && restrictions.containsKey(value)) {
            result = restrictionsManager.getApplicationRestrictions().getString(value);
        } else {
            result = defaultValue;
        }
        return result;
    }

    /*
     * getAppVersionName()
     *
     * Description: This method returns the application version name.
     */
    public String getAppVersionName() {
        // Returns an empty string when package info could not be read in the constructor.
        return ourPackageInfo != null ? ourPackageInfo.versionName : "";
    }

    /*
     * uninstall()
     *
     * Description: This method uninstalls lannotia application if it is side loaded.
     */
    public void uninstall() {
        try {
            // The stored flag is cleared first, so it is reset even for a preloaded app where no
            // confirmation screen opens.
            ApSessionPreferences.getInstance(context).writeUninstallApp(false);
            // Only side-loaded installs get the uninstall confirmation.
            if (getInstance(context).isAppSideLoaded()) {
                Intent intent = new Intent(context, UninstallConfirm.class);
                // Needed because context may not be an activity, and starting an activity from a
                // non-activity context requires a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
        }
    }

    /*
     * updateLauncher()
     *
     * Description: This method disables the launcher Activity of lannotia when it is preloaded.
     */
    public void updateLauncher() {
        // Only preloaded installs lose their launcher entry. Side-loaded ones keep it.
        if (getInstance(context).isAppPreloaded()) {
            try {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (intent != null) {
                    ComponentName component = new ComponentName(context.getPackageName(),
                            intent.getComponent().getClassName());
                    // DONT_KILL_APP keeps the running process alive while the component state
                    // changes.
                    context.getPackageManager()
                            .setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                    PackageManager.DONT_KILL_APP);
                }
            } catch (Exception ex) {
                ApLog.printStackTrace(ex);
            }
        }
    }

    /*
     * enableLauncher(String packageName)
     *
     * Description: This method enables the launcher Activity of the given package.
     */
    public void enableLauncher(String packageName) {
        try {
            // A package with no launch intent is skipped silently. Any other failure is only
            // logged.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                ComponentName component = new ComponentName(packageName,
                        intent.getComponent().getClassName());
                context.getPackageManager()
                        .setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                PackageManager.DONT_KILL_APP);
            }
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
        }
    }

    /*
     * disableLauncher(String packageName)
     *
     * Description: This method disables the launcher Activity of the given package.
     */
    public void disableLauncher(String packageName) {
        try {
            // Mirrors enableLauncher with the disabled state. A package with no launch intent is
            // left untouched.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                ComponentName component = new ComponentName(packageName,
                        intent.getComponent().getClassName());
                context.getPackageManager()
                        .setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                PackageManager.DONT_KILL_APP);
            }
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
        }
    }

    /*
     * disableApp(String pkgName)
     *
     * Description: This method will disable menu option that user can pick an icon and enter lannotia
     */
    public void disableApp(String pkgName) {
        try {
            // Does nothing unless this app's own package name matches this literal, compared
            // case-insensitively.
            if (context.getPackageName().equalsIgnoreCase("com.att.dh")) {
                // map the profile package to its manufacturer specific variant
                String attProfile = "com.lannotia.attdh";
                if (pkgName != null) {
                    // Only the profile package name gets a manufacturer suffix, e.g. a
                    // manufacturer mapped to ".lg" yields the profile name plus ".lg". Two
                    // manufacturer strings share ".alcatel" and two share ".lenovo". Other names,
                    // and devices of unlisted manufacturers, pass through unchanged.
                    if (pkgName.equalsIgnoreCase(attProfile)) {
                        if (Build.MANUFACTURER.equalsIgnoreCase("BlackBerry")) {
                            pkgName += ".alcatel";
                        } else if (Build.MANUFACTURER.equalsIgnoreCase("AlcatelOneTouch")) {
                            pkgName += ".alcatel";
                        } else if (Build.MANUFACTURER.equalsIgnoreCase("zte")) {
                            pkgName += ".zte";
                        } else if (Build.MANUFACTURER.equalsIgnoreCase("sonim")) {
                            pkgName += ".sonim";
                        } else if (Build.MANUFACTURER.equalsIgnoreCase("red")) {
                            pkgName += ".red";
                        } else if (Build.MANUFACTURER.equalsIgnoreCase("motorola") ||
                                Build.MANUFACTURER.equalsIgnoreCase("lenovo")) {
                            pkgName += ".lenovo";
                        } else if (Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
                            pkgName += ".huawei";
                        } else if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                            pkgName += ".se";
                        } else if (Build.MANUFACTURER.equalsIgnoreCase("lge")) {
                            pkgName += ".lg";
                        }
                    }
                }
                // Null or empty names are skipped, as are packages with no launch intent.
                // Otherwise the whole application behind the launch intent is disabled, not only
                // its launcher activity.
                if (pkgName != null && pkgName.length() > 0) {
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
                    if (intent != null) {
                        context.getPackageManager().setApplicationEnabledSetting(intent.getPackage(),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
                    }
                }

            }
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
        }
    }

    public String getWorkProfileAccount() {
        String value;
        // "Not Available" is returned both when the accounts permission is missing and when no
        // account of this type exists. Otherwise the first account's name in the returned order is
        // used.
        if (AppUtils.checkAccountsPrivileged(context)) {
            AccountManager accountManager = (AccountManager) context.getSystemService(context.ACCOUNT_SERVICE);
            Account[] list = accountManager.getAccountsByType("com.google");
            if (list != null && list.length > 0) {
                value = list[0].name;
            } else {
                value = "Not Available";
            }
        } else {
            value = "Not Available";
        }
        return value;
    }

    /*
     * verifyPackageInfo(String filePath)
     *
     * Description: The method verifies if the signature of self and the provided  package matches.
     */
    public boolean verifyPackageInfo(String filePath) {
        boolean result = false;
        // Returns false when the archive cannot be parsed or its package name differs from this
        // app's. Signature sets are compared only when both checks pass.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(filePath, PKG_INFO_FLAGS);
        if (info != null) {
            if (info.packageName.compareTo(ourPackageInfo.packageName) == 0) {
                result = areExactMatch(info.signatures, ourPackageInfo.signatures);
            }
        }
        return result;
    }

    public boolean getTnCAccepted() {
        // Reads the same preferences file and key that putTnCAccepted writes. The result is false
        // until a value has been stored.
        SharedPreferences prefs = context.getSharedPreferences(SMARTCARE_PREF, Context.MODE_APPEND);
        return prefs.getBoolean(TnC_ACCEPTED_KEY, false);
    }

    /*
     * areExactMatch(Signature[] a, Signature[] b)
     *
     * Description: The method is a helper method used to verify the package signature.
     */
    private static boolean areExactMatch(Signature[] a, Signature[] b) {
        // Requires equal length plus containment both ways. For example, [X, Y] matches [Y, X],
        // but [X, X] fails against [X, Y] because Y is absent from the first array.
        return a.length == b.length && containsAll(a, b) && containsAll(b, a);
    }

    /*
     * contains(T[] array, T check)
     *
     * Description: The method is a helper method used to verify the package signature.
     */
    public static <T> boolean contains(final T[] array, final T v) {
        return indexOf(array, v) != -1;
    }

    /*
     * indexOf(T[] array, T check)
     *
     * Description: The method is a helper method used to verify the package signature.
     */
    public static <T> int indexOf(final T[] array, final T v) {
        // A null array yields -1. Objects.equals lets a null element match a null value.
        if (array != null) {
            for (int i = 0; i < array.length; i++)
                if (Objects.equals(array[i], v))
                    return i;
            return -1;
        } else {
            return -1;
        }
    }

    /*
     * containsAll(T[] array, T check)
     *
     * Description: The method is a helper method used to verify the package signature.
     */
    private static <T> boolean containsAll(final T[] c, final T[] v) {
        // A null second array counts as fully contained, so the result is true.
        if (v != null) {
            for (final T e : v) {
                if (!contains(c, e)) {
                    return false;
                }
            }
        }

        return true;
    }

    public void putTnCAccepted(boolean value) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getTnCAccepted already sees the new value.
        context.getSharedPreferences(SMARTCARE_PREF, Context.MODE_APPEND)
                .edit().putBoolean(TnC_ACCEPTED_KEY, value).apply();
    }

    /*
     * getAppVersionCode()
     *
     * Description: Returns the application version code.
     */
    public int getAppVersionCode() {
        // Returns -1 when package info could not be read in the constructor.
        return ourPackageInfo != null ? ourPackageInfo.versionCode : -1;
    }

    /*
     * getDeviceReachability()
     *
     * Description: Returns the devices capabilities information .
     */
    public int getDeviceReachability() {
        return 23;
    }

    /*
     * getDeviceReachabilityInfo(int value,String regId)
     *
     * Description: Returns the devices capabilities information .
     */
    public String getDeviceReachabilityInfo(int value, String regId) {
        String mdn = TelephonyUtils.getMDN(context);
        // Example: mdn "M", value 23 and regId "R" give "1:,2:M,4:M:23,16:R". The same mdn fills
        // both slots, and %d needs an int.
        return String.format("1:,2:%s,4:%s:%d,16:%s", mdn, mdn, value, regId);
    }

    public static String getDeviceModel() {
        String value;
        try {
            // Only these two model strings, compared case-insensitively, take their name from the
            // vendor property. Any exception falls back to Build.MODEL.
            if (!(Build.MODEL.equalsIgnoreCase("lm-x420") || Build.MODEL.equalsIgnoreCase("lm-x320"))) {
                value = Build.MODEL;
            } else {
                value = SystemProperties.get("ro.boot.vendor.lge.model.name");
            }
        } catch (Exception ex) {
            value = Build.MODEL;
        }
        return value;
    }


    /*
     * grantRuntimePermissions()
     *
     * Description: On M and higher, grants the dangerous permissions requested in the manifest
     * that are not granted yet.
     */
    public void grantRuntimePermissions() {
        // Runtime grants exist only from M, so older releases do nothing here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // If this app's own package info cannot be read, the method only logs and returns.
                PackageInfo pkgInfo = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
                List<String> permissions = Arrays.asList(pkgInfo.requestedPermissions);
                List<PermissionInfo> dangerousPermissions = new ArrayList<>();

                // Getting dangerous runtime permission
                for (String info : permissions) {
                    try {
                        // An unknown permission name throws here and is caught per item, so one
                        // bad entry does not stop the rest of the loop.
                        PermissionInfo permInfo = context.getPackageManager().getPermissionInfo(info,
                                PackageManager.GET_META_DATA);
                        // A grant is attempted only for permissions whose base protection level
                        // equals PROTECTION_DANGEROUS and that are not yet granted.
                        if ((permInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS &&
                                (context.getPackageManager()
                                        .checkPermission(permInfo.name, context.getPackageName())
                                        != PackageManager.PERMISSION_GRANTED)) {
                            dangerousPermissions.add(permInfo);

                            // Grant Permission if it is not already granted.
                            try {
                                // A refused grant throws SecurityException. It is logged and the
                                // next permission is tried.
                                context.getPackageManager()
                                        .grantRuntimePermission(context.getPackageName(), permInfo.name,
                                                Process.myUserHandle());
                            } catch (SecurityException sex) {
                                ApLog.printStackTrace(sex);
                            }
                        }
                    } catch (Exception e) {

                        ApLog.printStackTrace(e);
                    }
                }
            } catch (PackageManager.NameNotFoundException nex) {
                ApLog.printStackTrace(nex);
            }
        }
    }

}
