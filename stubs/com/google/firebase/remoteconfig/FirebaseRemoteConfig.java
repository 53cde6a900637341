/*
 * Stands in for Firebase Remote Config (com.google.firebase:firebase-config, not served here; a
 * cloud service). The service's part is done from what is published to it: the template, a JSON
 * object of key to value (a value that is not a string counts as its JSON text), in the file that
 * the system property firebase.remoteconfig.template names. A fetch reads it, and fails with "not
 * available" when nothing is published; activation makes the fetched values the active ones
 * (source VALUE_SOURCE_REMOTE). Reads answer an active value over a default given by setDefaults
 * (the app's XML resource of <entry><key/><value/></entry> items): getString the text, getBoolean
 * whether it reads "true", getAll each key's value with its source. A key with neither reads ""
 * and false.
 */
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {

    /** Source of a value: none (static), a default, or the activated remote config. */
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;

    /** The system property naming the published template's file. */
    public static final String TEMPLATE_PROPERTY = "firebase.remoteconfig.template";

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> defaults = new ConcurrentHashMap<>();
    private volatile Map<String, String> fetched;
    private volatile Map<String, String> active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    /** Replaces the defaults with the entries of the application's XML resource. */
    public void setDefaults(int resourceId) {
        Map<String, String> entries = new HashMap<>();
        try (XmlResourceParser xml = ActivityThread.currentApplication().getResources().getXml(resourceId)) {
            String key = null;
            String value = null;
            for (int event = xml.next(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG && "key".equals(xml.getName())) {
                    key = xml.nextText();
                } else if (event == XmlPullParser.START_TAG && "value".equals(xml.getName())) {
                    value = xml.nextText();
                } else if (event == XmlPullParser.END_TAG && "entry".equals(xml.getName())) {
                    if (key != null) {
                        entries.put(key, value == null ? "" : value);
                    }
                    key = null;
                    value = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e("FirebaseRemoteConfig", "Defaults resource " + resourceId + " not read", e);
            return;
        }
        defaults.clear();
        defaults.putAll(entries);
    }

    /** Reads the published template; fails when nothing is published. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        String template = System.getProperty(TEMPLATE_PROPERTY);
        if (template == null) {
            return Tasks.forException(new IllegalStateException("Firebase Remote Config is not available"));
        }
        try {
            JSONObject published = new JSONObject(new String(Files.readAllBytes(Paths.get(template)), StandardCharsets.UTF_8));
            Map<String, String> values = new HashMap<>();
            for (Iterator<String> keys = published.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, String.valueOf(published.get(key)));
            }
            fetched = values;
            return Tasks.forResult(null);
        } catch (IOException | JSONException e) {
            return Tasks.forException(e);
        }
    }

    /** Makes the last fetched values the active ones; false when nothing was fetched since. */
    public boolean activateFetched() {
        Map<String, String> values = fetched;
        if (values == null) {
            return false;
        }
        fetched = null;
        active = values;
        return true;
    }

    public String getString(String key) {
        String value = active.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key).trim());
    }

    public Task<Boolean> fetchAndActivate() {
        Task<Void> fetch = fetch(0);
        return fetch.isSuccessful() ? Tasks.forResult(activateFetched()) : Tasks.forException(fetch.getException());
    }

    public Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        for (Map.Entry<String, String> entry : defaults.entrySet()) {
            all.put(entry.getKey(), new Value(entry.getValue(), VALUE_SOURCE_DEFAULT));
        }
        for (Map.Entry<String, String> entry : active.entrySet()) {
            all.put(entry.getKey(), new Value(entry.getValue(), VALUE_SOURCE_REMOTE));
        }
        return all;
    }

    /** A value and its source. */
    private static final class Value implements FirebaseRemoteConfigValue {
        private final String value;
        private final int source;

        Value(String value, int source) {
            this.value = value;
            this.source = source;
        }

        @Override
        public String asString() {
            return value;
        }

        @Override
        public int getSource() {
            return source;
        }
    }
}
