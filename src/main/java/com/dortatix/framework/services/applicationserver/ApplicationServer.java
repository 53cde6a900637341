package com.dortatix.framework.services.applicationserver;

import logging.LogFormatter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.dortatix.framework.kernel.ServiceManager;
import com.dortatix.framework.services.Service;
import com.dortatix.framework.services.packagemanager.PackageManager;

import java.io.File;
import java.net.URI;

import promise.Promise;
import promise.TriggerListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationServer extends Service {
    private final String defaultAppPath = "";

    @Override
    public void setServiceName() {
        mServiceName = "applicationServer";
    }


    @Override
    public void setServiceMethodsMap() {
        // The method name must match the Java method below, and its parameter name and type arrays
        // are empty because getBasePath takes no arguments.
        mServiceMethodsMap.put(IPC.protocol.request.GET_BASE_PATH, "getBasePath");

        mNativeMethodParamNames.put("getBasePath", new String[]{});
        mNativeMethodParamTypes.put("getBasePath", new Class[]{});
    }

    /**
     * Resolves a resource URL to a local file through the package manager. The lookup only runs
     * for an Activity context; any other context, or a missing package manager service, returns
     * null without a lookup.
     */
    public File getApplicationResourceByURL(Context context, String resourceURL) {
        // A one-element array lets the anonymous listener store the result, since a captured local
        // must be effectively final.
        final File[] entryPath = new File[1];
        if (context instanceof Activity) {
            try {
                // A malformed URL throws URISyntaxException here, which the catch below turns into
                // a null return.
                URI resourceURI = new URI(resourceURL);
                String appName = getAppNameFromURL(resourceURI);
                String resourcePathName = getResourcePathFromURL(resourceURI);
                PackageManager packageManagerService = (PackageManager) ServiceManager.getService("packageManager");
                if (packageManagerService != null) {
                    Promise getApplicationResourceByURLMethodPromise = packageManagerService.getApplicationResourcePath(appName, resourcePathName);
                    getApplicationResourceByURLMethodPromise.then(new TriggerListener() {
                        @Override
                        public void onTrigger(Object entryPathData) {
                            entryPath[0] = new File((String) entryPathData);
                        }
                    });
                    // Waiting here lets the listener fill entryPath[0] before the method returns
                    // it.
                    getApplicationResourceByURLMethodPromise.await();
                }
            } catch (Exception e) {
                Log.d("mce", LogFormatter.format("[ApplicationServer] Exception (getApplicationResourceByURL): " + e.getClass().getSimpleName()));
                return null;
            }
        }
        // Still null when no lookup ran or the listener never fired.
        return entryPath[0];
    }

    public String getResourcePathFromURL(URI resourceURL) {
        return resourceURL.getPath();
    }

    public String getAppNameFromURL(URI resourceURL) {
        return resourceURL.getHost();
    }

    public Promise getBasePath() {
        JSONObject response = new JSONObject();
        try {
            response.put("basePath", "mce://");
        } catch (JSONException e) {
            Log.d("mce", LogFormatter.format("[ApplicationServer] Exception (getBasePath): " + e.getClass().getSimpleName()));
        }
        // The promise resolves even if the put failed, so the caller then gets an object without
        // "basePath".
        return Promise.resolved(response);
    }
}
