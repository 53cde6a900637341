package com.dortatix.framework.services.configuration;

import android.util.Log;

import com.dortatix.framework.services.Service;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import logging.LogFormatter;
import promise.Promise;

/**
 * The services' preference stores: store S is the JSON object in filesDir/configuration/S.json
 * (copied there from the app's assets by InstallAgent), each member one preference.
 */
public class Configuration extends Service {

    private final Map<String, JSONObject> mStores = new HashMap<>();

    @Override
    public void setServiceName() {
        mServiceName = "configuration";
    }

    @Override
    public void setServiceMethodsMap() {
    }

    /** (Re)reads the store from its file; rejects when it cannot be read. */
    public Promise sync(String store) {
        try {
            JSONObject values = readStore(store);
            synchronized (mStores) {
                mStores.put(store, values);
            }
            return Promise.resolved(values);
        } catch (IOException | JSONException e) {
            Log.e("mce", LogFormatter.format("[Configuration] (sync) cannot read store " + store + ": " + e));
            return Promise.rejected("notFound");
        }
    }

    /** Resolves {"key":key,"value":value}; the value is null when the store or key is missing. */
    public Promise getPreferenceStoreValue(String store, String key) {
        JSONObject preference = new JSONObject();
        try {
            preference.put("key", key);
            preference.put("value", value(store, key));
        } catch (JSONException e) {
            return Promise.rejected(String.valueOf(e));
        }
        return Promise.resolved(preference);
    }

    /**
     * Resolves {"values":[{"key":key,"value":text}]} with the value as a string; rejects with
     * "notFound" when the store or key is missing.
     */
    public Promise getPreferenceStoreStringValue(String store, String key) {
        Object value = value(store, key);
        if (value == JSONObject.NULL) {
            return Promise.rejected("notFound");
        }
        try {
            JSONObject entry = new JSONObject().put("key", key).put("value", String.valueOf(value));
            return Promise.resolved(new JSONObject().put("values", new JSONArray().put(entry)));
        } catch (JSONException e) {
            return Promise.rejected(String.valueOf(e));
        }
    }

    private Object value(String store, String key) {
        JSONObject values;
        synchronized (mStores) {
            values = mStores.get(store);
        }
        if (values == null) {
            try {
                values = readStore(store);
                synchronized (mStores) {
                    mStores.put(store, values);
                }
            } catch (IOException | JSONException e) {
                return JSONObject.NULL;
            }
        }
        Object value = values.opt(key);
        return value == null ? JSONObject.NULL : value;
    }

    private JSONObject readStore(String store) throws IOException, JSONException {
        File file = new File(new File(mContext.getFilesDir(), "configuration"), store + ".json");
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new JSONObject(new String(bytes, 0, read, StandardCharsets.UTF_8));
        }
    }
}
