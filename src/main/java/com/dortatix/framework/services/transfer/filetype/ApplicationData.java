package com.dortatix.framework.services.transfer.filetype;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.dortatix.framework.services.transfer.ContentItemEvent;
import com.dortatix.framework.services.transfer.Transfer;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import logging.LogFormatter;

/**
 * An installed application offered for transfer; its size is that of its APK. The details carry
 * the keys AppsHandler reads back.
 */
public class ApplicationData {

    private final String packageId;
    private final String label;
    private final Drawable appIcon;
    private final boolean isSystemApp;
    private long size = 0;

    public ApplicationData(Context context, String packageId, String label, Drawable appIcon, boolean isSystemApp) {
        this.packageId = packageId;
        this.label = label;
        this.appIcon = appIcon;
        this.isSystemApp = isSystemApp;
        try {
            String apk = context.getPackageManager().getApplicationInfo(packageId, 0).sourceDir;
            if (apk != null) {
                size = new File(apk).length();
            }
        } catch (Exception e) {
            Log.w("mce", LogFormatter.format("[ApplicationData] no package size for " + packageId + ": " + e));
        }
    }

    public String getPackageId() {
        return packageId;
    }

    public String getLabel() {
        return label;
    }

    public long getSize() {
        return size;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public JSONObject toJSON() {
        JSONObject details = new JSONObject();
        try {
            details.put("isSystemApp", isSystemApp);
            details.put("packageId", packageId);
            details.put("label", label);
            details.put("size", size);
        } catch (JSONException e) {
            Log.e("mce", LogFormatter.format("[ApplicationData] (toJSON) failed to parse object to json " + e));
        }
        return new ContentItemEvent(Transfer.SupportedTypes.Apps, Transfer.ContentStatus.Success, details).toJSON();
    }
}
