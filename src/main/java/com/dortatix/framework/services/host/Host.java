package com.dortatix.framework.services.host;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.dortatix.framework.services.Service;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import promise.Promise;

/**
 * Facts about the host: this installation's framework id (made once and kept) and the
 * identifiers of the device and the app that the logging service labels its events with.
 */
public class Host extends Service {

    private static final String STORE = "services_host";
    private static final String FRAMEWORK_ID = "frameworkId";

    @Override
    public void setServiceName() {
        mServiceName = "host";
    }

    @Override
    public void setServiceMethodsMap() {
    }

    /** Resolves {"frameworkId":id,"packageName":...,"version":...}. */
    public Promise getFrameworkInfo() {
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            return Promise.resolved(new JSONObject()
                    .put(FRAMEWORK_ID, frameworkId())
                    .put("packageName", mContext.getPackageName())
                    .put("version", info.versionName));
        } catch (Exception e) {
            return Promise.rejected(String.valueOf(e));
        }
    }

    /**
     * Resolves {"device":[manufacturer, model, osRelease, sdk],
     * "app":[packageName, versionName, frameworkId]}.
     */
    public Promise getIdentifiers() {
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            JSONObject identifiers = new JSONObject();
            identifiers.put("device", new JSONArray()
                    .put(Build.MANUFACTURER).put(Build.MODEL).put(Build.VERSION.RELEASE).put(String.valueOf(Build.VERSION.SDK_INT)));
            identifiers.put("app", new JSONArray()
                    .put(mContext.getPackageName()).put(String.valueOf(info.versionName)).put(frameworkId()));
            return Promise.resolved(identifiers);
        } catch (Exception e) {
            return Promise.rejected(String.valueOf(e));
        }
    }

    private synchronized String frameworkId() {
        SharedPreferences prefs = mContext.getSharedPreferences(STORE, Context.MODE_PRIVATE);
        String id = prefs.getString(FRAMEWORK_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(FRAMEWORK_ID, id).commit();
        }
        return id;
    }
}
