package com.lannotia.core.accessibility.utils;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;

import com.lannotia.core.accessibility.AccessibilityPermissionActivity;
import com.lannotia.core.accessibility.OverlayPermissionActivity;
import com.lannotia.core.accessibility.ScreenLayoutService;

import java.util.ArrayList;
import java.util.List;

public final class AppUtils {

    private static final String TAG = "accessibility";

    /**
     * A class name starting with '.' gets pkgName prefixed by unflattenFromString. NEW_TASK allows
     * starting from a non-Activity context. The method returns true or throws, never false.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean bringAppToFront(Context context, String pkgName, String activityClsName) {
        Log.d(TAG, "Bring to front: " + pkgName + "/" + activityClsName);


        Intent i = null;

        final String pkgName2 = pkgName + "/" + activityClsName;
        final ComponentName componentName = ComponentName.unflattenFromString(pkgName2);

        i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        i.setComponent(componentName);

        context.startActivity(i);

        return true;
    }

    /**
     * True when the package in front, as the accessibility service reads it, is a launcher. The
     * running process list can't tell: it holds only this app's own processes. False while the
     * service is off.
     */
    public static boolean isUserIsOnHomeScreen(Context context) {

        ScreenLayoutService service = ScreenLayoutService.getInstance(context);
        return service != null && StringUtils.isLauncherPackage(service.getCurrentPackage());
    }

    /**
     * Returns a new mutable list on every call.
     */
    public static List<String> getListOfPossibleNamesForAppsIcon() {
        List<String> list = new ArrayList<String>();
        list.add("Apps");
        list.add("Applications");
        list.add("Apps list");
        list.add("All Items");
        return list;
    }


    /**
     * Checks if the given Context can draw a system overlay.
     * If it cannot, a place holder activity is launched to ask the user for the overlay permission.
     *
     * @param context the context from where the intent should be launched and user should prompted
     * @param callback notified with the result reported by the place holder activity
     * @return true if system overlays can be displayed, false otherwise
     */
    public static boolean checkAndNavigateToOverlayPermission(
            final Context context,
            final IOverlayEnabledCallback callback) {

        // Before M, overlays need no runtime grant, so true is returned with no prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {

            Intent intent = new Intent(context, OverlayPermissionActivity.class);

            // Add the receiver to the intent
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // With a null Handler, onReceiveResult runs on whichever thread sends the result. A
            // null callback is allowed.
            final ResultReceiver receiver = new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    Log.d(TAG, "checkAndNavigateToOverlayPermission received results");
                    if (callback != null) {
                        callback.onEnabled(resultCode == Activity.RESULT_OK);
                    }
                }
            };
            intent.putExtra("receiver", receiver);
            context.startActivity(intent);

            // This is read right after launching the prompt, before the user can act. The actual
            // outcome comes through callback.
            return Settings.canDrawOverlays(context);

        }

        return true;
    }

    /**
     * Always launches the prompt and always returns false. Results sent to the receiver are
     * ignored.
     */
    public static boolean checkAndNavigateToAccessibilityPermission(final Context context) {

        Intent intent = new Intent(context, AccessibilityPermissionActivity.class);

        // Add the receiver to the intent
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
            }
        };
        intent.putExtra("receiver", receiver);
        context.startActivity(intent);

        return false;
    }

    /**
     * Check whether our Accessibility service is currently enabled for the calling package.
     * 
     * @return whether we can capture Accessibility events
     */
    public static boolean isAccessibilityEnabled(Context context) {

        boolean hasPermission = false;

        String packageName = null;
        // Outside a binder call, getCallingUid is this process's own uid. When several packages
        // share the uid, only the first is used.
        String[] pkgArray = context.getPackageManager().getPackagesForUid(Binder.getCallingUid());
        if ((pkgArray != null) && (pkgArray.length > 0)) {
            packageName = pkgArray[0];

        }

        if (packageName != null) {
            AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);

            List<AccessibilityServiceInfo> serviceInfos = am.getInstalledAccessibilityServiceList();

            String serviceId = null;
            // Only the first installed service from that package is considered.
            for (AccessibilityServiceInfo serviceInfo : serviceInfos) {
                final ResolveInfo resolveInfo = serviceInfo.getResolveInfo();
                final String servicePackageName = resolveInfo.serviceInfo.packageName;

                if (servicePackageName.compareTo(packageName) == 0) {
                    serviceId = serviceInfo.getId();
                    break;
                }
            }

            // Only services enabled with visual feedback count. With no matching installed
            // service, serviceId stays null, nothing compares equal, and the result is false.
            List<AccessibilityServiceInfo> enabledServiceInfos = am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_VISUAL);

            for(AccessibilityServiceInfo enabledServiceInfo : enabledServiceInfos) {
                if (enabledServiceInfo.getId().equalsIgnoreCase(serviceId)) {
                    hasPermission = true;
                    break;
                }
            }
        }

        return hasPermission;
    }


    public static boolean isOverlayEnabled(Context context) {

        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasPermission = Settings.canDrawOverlays(context);
        }

        return hasPermission;
    }

    /**
     * Called with true only when the prompt reports RESULT_OK, possibly off the main thread.
     */
    public interface IOverlayEnabledCallback {
        void onEnabled(boolean enabled);
    } 
}
