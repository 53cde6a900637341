package com.dortatix.sdk;

import android.util.Log;

import logging.LogFormatter;

import org.json.JSONObject;

/**
 * The SDK's event log: each event goes to the "mce" log with its data and the domain version
 * AppActivity read from defaultSettings.json ({"raw":..., "normalized":...}).
 */
public final class SdkLogger {

    private static final SdkLogger INSTANCE = new SdkLogger();

    public JSONObject domainVersion;

    private SdkLogger() {
    }

    public static SdkLogger getInstance() {
        return INSTANCE;
    }

    public static void logEvent(String name, JSONObject data) {
        Log.i("mce", LogFormatter.format("[SDKLoggingServiceHandler] event " + name + " " + data
                + " domainVersion " + INSTANCE.domainVersion));
    }
}
