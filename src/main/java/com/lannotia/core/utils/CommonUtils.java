/*
 * Keeps one shared CommonUtils bound to a Context, a debuggable flag taken from the app's flags,
 * and a device-model check. The constructor registers itself under "default" and resets the static
 * DEBUGGABLE, so get() returns null until one exists.
 */
package com.lannotia.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;

public class CommonUtils {

    public static boolean DEBUGGABLE = true;
    private static HashMap<String, CommonUtils> instances = new HashMap<>(1);
    Context context = null;

    public CommonUtils(Context context) {
        this.context = context;
        DEBUGGABLE = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        instances.put("default", this);
    }

    public static CommonUtils get(Context context) {
        // Once an instance is registered it is reused and the passed Context is ignored.
        return instances.size() == 1 ? instances.get("default") : new CommonUtils(context);
    }

    public static CommonUtils get() {
        return instances.size() == 1 ? instances.get("default") : null;
    }

    public void printStacktrace(Throwable tr, String TAG) {
        Log.e(TAG, "" + tr.getMessage());
        // Full traces are printed only for debuggable apps.
        if(DEBUGGABLE) {
            tr.printStackTrace();
        }
    }

    public static boolean isBrightnessOutdoorModeAvailable()
    {
        String model = Build.MODEL;
        // True if the model contains any of the three substrings anywhere.
        return (model.contains("J120") || model.contains("J320") || model.contains("BRE1"));
    }
}
