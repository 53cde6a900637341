/*
 * Reports whether the app may sample sensors at a high rate. Apps targeting below S count as
 * allowed; those targeting S or later need HIGH_SAMPLING_RATE_SENSORS granted.
 */
package com.dortatix.diagnostics.Sensors;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import compat.PermissionHelper;

public class SensorUtils {
    public static boolean hasHighSamplingRatePermission(Context context) {
        boolean retVal = true;
        if (context.getApplicationContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.S) {
            int permissionCheck = PermissionHelper.checkSelfPermission(context, Manifest.permission.HIGH_SAMPLING_RATE_SENSORS);
            retVal = permissionCheck == PackageManager.PERMISSION_GRANTED;
        }
        return retVal;
    }
}
