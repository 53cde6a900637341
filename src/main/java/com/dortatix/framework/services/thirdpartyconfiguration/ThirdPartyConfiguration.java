package com.dortatix.framework.services.thirdpartyconfiguration;

import H1.f_2;
import H1.i_2;
import H1.k_2;
import H1.q_2;

import J0.c_2;

import P1.g_2;

import android.util.Log;

import com.dortatix.framework.services.Service;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import logging.LogFormatter;

import promise.Promise;

import org.json.JSONException;
import org.json.JSONObject;

import q2.a_2;
import q2.b_2;

import r2.e_2;
import r2.h;
import r2.m_2;
import r2.o_2;

/**
 * Exposes getStores and isFeatureEnabled as the "thirdPartyConfiguration" service.
 */
public class ThirdPartyConfiguration extends Service {

    public static String ERROR_FETCHING_THIRD_PARTY_CONFIGURATION = "There was an error fetching Third Party Configuration";
    public static String ERROR_PARSE_THIRD_PARTY_CONFIGURATION = "There was an error parsing Third Party Configuration";

    /**
     * Resolves with a JSON object keyed by config key, each value holding only "context" and
     * "store". Entries whose value does not parse are logged and left out, and the promise still
     * resolves. It rejects only when the fetch or activate chain fails.
     */
    public Promise getStores() {
        Promise promise = new Promise();

        //Access the RemoteConfig instance
        final b_2 instance = ((q2.j_2) g_2.c().b(q2.j_2.class)).c();

        final JSONObject resultsObject = new JSONObject();

        // Fetch the remote config, honouring the stored minimum fetch interval, then activate it
        h fetchHandler = instance.e;
        m_2 metadataClient = fetchHandler.g;
        long defaultFetchInterval = h.i;
        // If no interval has been stored, this falls back to the default h.i.
        long minimumFetchInterval = metadataClient.a.getLong("minimum_fetch_interval_in_seconds", defaultFetchInterval);
        // The copy lets the fetch-type header be added without changing fetchHandler.h.
        HashMap<String, String> headers = new HashMap<>(fetchHandler.h);
        headers.put("X-Firebase-RC-Fetch-Type", "BASE/1");
        i_2 storedConfigsTask = fetchHandler.e.b();
        b1.j_2 fetchContinuation = new b1.j_2(fetchHandler, minimumFetchInterval, headers);
        q_2 fetchTask = storedConfigsTask.e(fetchHandler.c, fetchContinuation).l(X1.j_2.INSTANCE, new C.h(20));
        a_2 activateContinuation = new a_2(instance);
        // Activation is chained after the fetch, and the callbacks below attach to this last task,
        // so onSuccess reads the newly activated values.
        q_2 instanceArrayString = fetchTask.l(instance.b, activateContinuation);

        instanceArrayString.d(k_2.a, new f_2<Boolean>() {
            @Override
            public void onSuccess(Boolean task) {
                // Collect the value of every key from the active and the default configs
                r2.i_2 getHandler = instance.f;
                // The set merges the keys, so a key present in both the active and default configs
                // is visited once.
                HashSet<String> keys = new HashSet<>();
                keys.addAll(r2.i_2.a(getHandler.c));
                keys.addAll(r2.i_2.a(getHandler.d));
                Map<String, o_2> configsObj = new HashMap<>();
                for (String key : keys) {
                    e_2 activeConfigs = getHandler.c.c();
                    String activeValue;
                    if (activeConfigs != null) {
                        try {
                            activeValue = activeConfigs.b.getString(key);
                        } catch (JSONException e) {
                            activeValue = null;
                        }
                    } else {
                        activeValue = null;
                    }
                    o_2 configValue;
                    // An active value takes precedence over a default. Only values served from the
                    // active configs notify the listeners in getHandler.a through getHandler.b.
                    if (activeValue != null) {
                        e_2 activatedConfigs = getHandler.c.c();
                        if (activatedConfigs != null) {
                            // Holds the lock on the listener set while iterating, so the set is
                            // not modified during the loop.
                            synchronized (getHandler.a) {
                                for (q2.g_2 listener : (HashSet<q2.g_2>) getHandler.a) {
                                    getHandler.b.execute(new c_2(listener, key, activatedConfigs, 3));
                                }
                            }
                        }
                        configValue = new o_2(activeValue, 2);
                    } else {
                        String defaultValue = null;
                        e_2 defaultConfigs = getHandler.d.c();
                        if (defaultConfigs != null) {
                            try {
                                defaultValue = defaultConfigs.b.getString(key);
                            } catch (JSONException e) {}
                        }
                        if (defaultValue != null) {
                            configValue = new o_2(defaultValue, 1);
                        } else {
                            Log.w("FirebaseRemoteConfig",
                                    "No value of type 'FirebaseRemoteConfigValue' exists for parameter key '" + key + "'.");
                            // A second argument of 0 marks a missing value, and the parsing loop
                            // below checks for it.
                            configValue = new o_2("", 0);
                        }
                    }
                    configsObj.put(key, configValue);
                }

                // For each item pick its "context" and "store" keys into the result object
                for (Map.Entry<String, o_2> entry : configsObj.entrySet()) {
                    try {
                        // new JSONObject("") throws, so missing or non-JSON values fall into the
                        // catch and are skipped.
                        JSONObject itemObj = new JSONObject(
                                entry.getValue().b == 0 ? "" : entry.getValue().a
                        );

                        JSONObject filteredObj = new JSONObject();

                        // optString gives "" when "context" is absent. optJSONObject gives null
                        // when "store" is absent or not an object, and putting null leaves "store"
                        // out.
                        filteredObj.put("context", itemObj.optString("context"));
                        filteredObj.put("store", itemObj.optJSONObject("store"));

                        resultsObject.put(entry.getKey(), filteredObj);
                    } catch (Exception e) {
                        Log.e("mce", LogFormatter.format("[ThirdPartyConfiguration] (getStores) "
                                + ERROR_PARSE_THIRD_PARTY_CONFIGURATION, "Exception: " + e.toString()));
                    }
                }
                promise.resolve(resultsObject);
            }
        });

        // Any fetch or activate failure rejects with ERROR_FETCHING_THIRD_PARTY_CONFIGURATION.
        instanceArrayString.c(k_2.a, new H1.e_2() {
            @Override
            public void onFailure(Exception e) {
                Log.e("mce", LogFormatter.format("[ThirdPartyConfiguration] (getStores) "
                        + ERROR_PARSE_THIRD_PARTY_CONFIGURATION, "Exception: " + e.toString()));
                promise.reject(ERROR_FETCHING_THIRD_PARTY_CONFIGURATION);
            }
        });

        return promise;
    }

    /**
     * Always resolves to true.
     */
    public Promise isFeatureEnabled() {
        Promise promise = new Promise();

        promise.resolve(true);

        return promise;
    }

    @Override
    public void setServiceMethodsMap() {
        // Keep these strings identical to the method names above. Both methods take no parameters,
        // hence the empty name and type arrays.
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
