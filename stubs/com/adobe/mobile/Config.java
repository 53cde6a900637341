/*
 * Stands in for the Adobe Mobile SDK's Config (com.adobe.mobile, not served here; a cloud
 * analytics service): keeps the context and the debug-logging switch that Analytics reads.
 */
package com.adobe.mobile;

import android.content.Context;

public final class Config {

    private static Context context;
    private static boolean debugLogging;

    private Config() {
    }

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static void setDebugLogging(Boolean enabled) {
        debugLogging = enabled != null && enabled;
    }

    static boolean isDebugLogging() {
        return debugLogging;
    }
}
