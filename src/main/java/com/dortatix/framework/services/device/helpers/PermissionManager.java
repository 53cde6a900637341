package com.dortatix.framework.services.device.helpers;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import logging.LogFormatter;
import promise.Promise;

/**
 * This app's permissions: checks, the runtime permissions its manifest asks for, and the screens
 * that ask the user.
 */
public class PermissionManager {

    /** Answers of AssertPermissions, as PermissionRuntimeRequest reports them. */
    public static final int ALL_GRANTED = 0;
    public static final int NOT_ALL_GRANTED = 1;
    public static final int NONE_GRANTED = 2;

    private static final String NEVER_ASK_AGAIN_STORE = "permissionsNeverAskAgain";
    private static PermissionManager sInstance;

    private final Context mContext;

    private PermissionManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PermissionManager GetInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PermissionManager(context);
        }
        return sInstance;
    }

    // ------------------------------------------------------------------ checks

    public static boolean hasPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPermissionExistsInManifest(Context context, String permission) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String requested : info.requestedPermissions) {
                    if (requested.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("mce", LogFormatter.format("[PermissionManager] (isPermissionExistsInManifest) Exception: " + e));
        }
        return false;
    }

    public static boolean hasReadExternalStorage(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return hasReadImagesPermission(context) || hasReadVideosPermission(context) || hasReadAudiosPermission(context);
        }
        return hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean hasReadImagesPermission(Context context) {
        return hasPermission(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean hasReadVideosPermission(Context context) {
        return hasPermission(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean hasReadAudiosPermission(Context context) {
        return hasPermission(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** All-files access (API 30+). */
    public static boolean hasManageExternalStoragePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager();
    }

    public static boolean hasWifiDirectPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return hasPermission(context, Manifest.permission.NEARBY_WIFI_DEVICES);
        }
        return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean CheckUsageStatsPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return false;
        }
        int mode = appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        if (mode == AppOpsManager.MODE_DEFAULT) {
            return hasPermission(context, Manifest.permission.PACKAGE_USAGE_STATS);
        }
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /** Whether one of this app's accessibility services is enabled. */
    public static boolean hasAccessibilityServiceEnabled(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) {
            return false;
        }
        for (String service : enabled.split(":")) {
            ComponentName name = ComponentName.unflattenFromString(service);
            if (name != null && name.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasWriteSettingsPermissions(Context context) {
        return Settings.System.canWrite(context);
    }

    public static boolean isWriteSecureSettingsGranted(Context context) {
        return hasPermission(context, Manifest.permission.WRITE_SECURE_SETTINGS);
    }

    public static boolean hasInstallAppsPermission(Context context) {
        return context.getPackageManager().canRequestPackageInstalls();
    }

    // ------------------------------------------------------------------ runtime permissions

    /** The dangerous permissions the manifest asks for that are not granted yet. */
    public static String[] getRequiredRuntimePermissions(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        List<String> required = new ArrayList<>();
        if (info.requestedPermissions != null) {
            for (String permission : info.requestedPermissions) {
                if (isDangerous(pm, permission) && !hasPermission(context, permission)) {
                    required.add(permission);
                }
            }
        }
        return required.toArray(new String[0]);
    }

    private static boolean isDangerous(PackageManager pm, String permission) {
        try {
            PermissionInfo info = pm.getPermissionInfo(permission, 0);
            return info.getProtection() == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** {group: [permission, ...]} of the runtime permissions still required. */
    public static JSONObject getPermissionGroupMapping(Context context) throws PackageManager.NameNotFoundException, JSONException {
        PackageManager pm = context.getPackageManager();
        JSONObject mapping = new JSONObject();
        for (String permission : getRequiredRuntimePermissions(context)) {
            String group = "other";
            try {
                String infoGroup = pm.getPermissionInfo(permission, 0).group;
                if (infoGroup != null) {
                    group = infoGroup;
                }
            } catch (PackageManager.NameNotFoundException ignored) {
                // kept under "other"
            }
            JSONArray list = mapping.optJSONArray(group);
            if (list == null) {
                list = new JSONArray();
                mapping.put(group, list);
            }
            list.put(permission);
        }
        return mapping;
    }

    /** Records that the user denied the permission and asked not to be asked again. */
    public static void setShouldShowStatus(Context context, String permission) {
        neverAskAgain(context).edit().putBoolean(permission, true).apply();
    }

    /** Whether a still-required permission was denied with "don't ask again". */
    public static boolean userOptedNeverShowAgain(Context context) throws PackageManager.NameNotFoundException {
        SharedPreferences prefs = neverAskAgain(context);
        for (String permission : getRequiredRuntimePermissions(context)) {
            if (prefs.getBoolean(permission, false)) {
                return true;
            }
        }
        return false;
    }

    private static SharedPreferences neverAskAgain(Context context) {
        return context.getSharedPreferences(NEVER_ASK_AGAIN_STORE, Context.MODE_PRIVATE);
    }

    /**
     * Resolves with whether usage access is granted. When it is not and openSettings is set, the
     * usage access settings screen is opened for the user (the instruction sequences are the
     * client's texts for that screen and are not shown here).
     */
    public static Promise RequestPackageUsageStatsPermission(Context context, boolean openSettings,
                                                             JSONArray instructionsToastSequence,
                                                             JSONArray fallbackInstructionsToastSequence) {
        boolean granted = CheckUsageStatsPermission(context);
        if (!granted && openSettings) {
            try {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                Log.e("mce", LogFormatter.format("[PermissionManager] (RequestPackageUsageStatsPermission) Exception: " + e));
            }
        }
        return Promise.resolved(granted);
    }

    /**
     * Checks the given runtime permissions (all those the manifest requires when none are given)
     * and resolves with ALL_GRANTED, NOT_ALL_GRANTED or NONE_GRANTED. When some are missing the
     * PermissionRuntimeRequest screen is started to ask for them.
     */
    public Promise AssertPermissions(Integer permissionType, JSONArray instructionsToastSequence,
                                     JSONArray fallbackInstructionsToastSequence, JSONArray requiredPermissions) {
        List<String> wanted = new ArrayList<>();
        try {
            if (requiredPermissions != null && requiredPermissions.length() > 0) {
                for (int i = 0; i < requiredPermissions.length(); i++) {
                    wanted.add(requiredPermissions.getString(i));
                }
            } else {
                for (String permission : getRequiredRuntimePermissions(mContext)) {
                    wanted.add(permission);
                }
            }
        } catch (Exception e) {
            return Promise.rejected(String.valueOf(e));
        }
        List<String> missing = new ArrayList<>();
        for (String permission : wanted) {
            if (!hasPermission(mContext, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return Promise.resolved(ALL_GRANTED);
        }
        try {
            Intent intent = new Intent();
            intent.setClassName(mContext, "com.dortatix.framework.services.device.helpers.PermissionRuntimeRequest");
            intent.putExtra("requirePermissions", missing.toArray(new String[0]));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[PermissionManager] (AssertPermissions) Exception: " + e));
        }
        return Promise.resolved(missing.size() == wanted.size() ? NONE_GRANTED : NOT_ALL_GRANTED);
    }
}
