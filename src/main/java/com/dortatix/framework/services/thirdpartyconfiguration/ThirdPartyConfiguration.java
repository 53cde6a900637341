/*
 * Reads the app's Firebase Remote Config and returns, through a Promise, a JSON object that maps
 * each config key to its parsed "context" and "store" fields. getStores starts fetchAndActivate
 * and returns at once. The success listener then fills the shared resultsObject and resolves,
 * while the failure listener logs and rejects. setServiceMethodsMap and setServiceName register
 * the two no-argument methods and the service name with the Service base class.
 */
package com.dortatix.framework.services.thirdpartyconfiguration;

import android.util.Log;

import com.dortatix.framework.services.Service;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.Map;

import logging.LogFormatter;

import promise.Promise;

import org.json.JSONObject;

public class ThirdPartyConfiguration extends Service {

    public static String ERROR_FETCHING_THIRD_PARTY_CONFIGURATION = "There was an error fetching Third Party Configuration";
    public static String ERROR_PARSE_THIRD_PARTY_CONFIGURATION = "There was an error parsing Third Party Configuration";

    public Promise getStores() {
        Promise promise = new Promise();

        //Access the RemoteConfig instance
        final FirebaseRemoteConfig instance = FirebaseRemoteConfig.getInstance();

        // Filled only inside the success callback, which runs after getStores has returned, so the
        // caller sees it only through the resolved promise.
        final JSONObject resultsObject = new JSONObject();

        // Fetch the remote config, then activate it; the callbacks below read the newly activated
        // values.
        Task<Boolean> instanceArrayString = instance.fetchAndActivate();

        instanceArrayString.addOnSuccessListener(new OnSuccessListener<Boolean>() {
            @Override
            public void onSuccess(Boolean task) {
                // The value of every key from the active and the default configs; an active value
                // takes precedence over a default.
                Map<String, FirebaseRemoteConfigValue> configsObj = instance.getAll();

                // For each item pick its "context" and "store" keys into the result object
                for (Map.Entry<String, FirebaseRemoteConfigValue> entry : configsObj.entrySet()) {
                    try {
                        // new JSONObject("") throws, so missing (static source) or non-JSON values
                        // fall into the catch and are skipped.
                        JSONObject itemObj = new JSONObject(
                                entry.getValue().getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC ? "" : entry.getValue().asString()
                        );

                        JSONObject filteredObj = new JSONObject();

                        // Example: a value of {"context":"home","store":{"id":3},"x":1} becomes
                        // {"context":"home","store":{"id":3}}. A missing context becomes an empty
                        // string. A store that is missing or not an object gives put a null, and
                        // put then leaves the key out.
                        filteredObj.put("context", itemObj.optString("context"));
                        filteredObj.put("store", itemObj.optJSONObject("store"));

                        resultsObject.put(entry.getKey(), filteredObj);
                    } catch (Exception e) {
                        Log.e("mce", LogFormatter.format("[ThirdPartyConfiguration] (getStores) "
                                + ERROR_PARSE_THIRD_PARTY_CONFIGURATION, "Exception: " + e.toString()));
                    }
                }
                // Resolves even when every entry failed to parse, and the result is then an empty
                // object.
                promise.resolve(resultsObject);
            }
        });

        instanceArrayString.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e("mce", LogFormatter.format("[ThirdPartyConfiguration] (getStores) "
                        + ERROR_PARSE_THIRD_PARTY_CONFIGURATION, "Exception: " + e.toString()));
                // Rejects with the fetching message string rather than the exception, so callers
                // get only that text.
                promise.reject(ERROR_FETCHING_THIRD_PARTY_CONFIGURATION);
            }
        });

        return promise;
    }

    /**
     * Resolves true at once without reading any configuration.
     */
    public Promise isFeatureEnabled() {
        Promise promise = new Promise();

        promise.resolve(true);

        return promise;
    }

    @Override
    public void setServiceMethodsMap() {
        // Both methods take no arguments, so their parameter name and type arrays are empty.
        mServiceMethodsMap.put(IPC.protocol.request.GET_STORES, "getStores");
        mServiceMethodsMap.put(IPC.protocol.request.FEATURE_ENABLED, "isFeatureEnabled");

        mNativeMethodParamNames.put("getStores", new String[]{});
        mNativeMethodParamNames.put("isFeatureEnabled", new String[]{});

        mNativeMethodParamTypes.put("getStores", new Class[]{});
        mNativeMethodParamTypes.put("isFeatureEnabled", new Class[]{});
    }

    @Override
    public void setServiceName() {
        mServiceName = "thirdPartyConfiguration";
    }
}
