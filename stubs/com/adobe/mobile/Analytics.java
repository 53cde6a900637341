/*
 * Stands in for the Adobe Mobile SDK's Analytics (com.adobe.mobile, not served here; a cloud
 * analytics service). Nothing is sent anywhere: tracked actions and states are only logged, and
 * there is no tracking identifier, as before the SDK has first reached its server.
 */
package com.adobe.mobile;

import android.util.Log;

import java.util.Map;

public final class Analytics {

    private static final String TAG = "AdobeAnalytics";

    private Analytics() {
    }

    public static void trackAction(String action, Map<String, Object> contextData) {
        if (Config.isDebugLogging()) {
            Log.d(TAG, "trackAction " + action + " " + contextData);
        }
    }

    public static void trackState(String state, Map<String, Object> contextData) {
        if (Config.isDebugLogging()) {
            Log.d(TAG, "trackState " + state + " " + contextData);
        }
    }

    public static String getTrackingIdentifier() {
        return null;
    }
}
