package com.dortatix.framework.services.notification.pushNotification;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in a named SharedPreferences file. A save with commitNow writes at once (commit),
 * otherwise in the background (apply); saving a null string removes the key.
 */
public final class SharedPreferencesHandler {

    private SharedPreferencesHandler() {
    }

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getStringFromCache(Context context, String file, String key, String defaultValue) {
        return prefs(context, file).getString(key, defaultValue);
    }

    public static void saveStringValueInCache(Context context, String file, String key, String value, boolean commitNow) {
        SharedPreferences.Editor editor = prefs(context, file).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        save(editor, commitNow);
    }

    public static boolean getBooleanFromCache(Context context, String file, String key, boolean defaultValue) {
        return prefs(context, file).getBoolean(key, defaultValue);
    }

    public static void saveBooleanValueInCache(Context context, String file, String key, boolean value, boolean commitNow) {
        save(prefs(context, file).edit().putBoolean(key, value), commitNow);
    }

    private static void save(SharedPreferences.Editor editor, boolean commitNow) {
        if (commitNow) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
