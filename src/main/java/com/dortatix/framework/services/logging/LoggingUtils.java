package com.dortatix.framework.services.logging;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

/** Helpers of the logging service. */
public final class LoggingUtils {

    private LoggingUtils() {
    }

    /**
     * {"raw":versionName,"normalized":...} where each dot-separated part of the version name is
     * padded with leading zeros to eight digits ("1.2" gives "00000001.00000002").
     */
    public static JSONObject getPackageVersion(Context context) throws PackageManager.NameNotFoundException, JSONException {
        String raw = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        if (raw == null) {
            raw = "";
        }
        StringBuilder normalized = new StringBuilder();
        String[] parts = raw.split("\\.");
        for (int index = 0; index < parts.length; index++) {
            if (index > 0) {
                normalized.append(".");
            }
            for (int i = parts[index].length(); i < 8; i++) {
                normalized.append("0");
            }
            normalized.append(parts[index]);
        }
        JSONObject version = new JSONObject();
        version.put("raw", raw);
        version.put("normalized", normalized.toString());
        return version;
    }
}
