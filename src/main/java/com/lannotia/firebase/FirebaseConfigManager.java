/*
 * Loads feature switches and JSON settings through Firebase Remote Config and answers queries
 * about them. fetchRemoteConfig must run first: when Google Play services are available it creates
 * the shared FirebaseRemoteConfig instance once, applies the bundled XML defaults, fetches,
 * activates what was fetched and then calls the listener. Until that instance exists, every switch
 * getter reports true and getJsonConfig returns null.
 */
package com.lannotia.firebase;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;

public class FirebaseConfigManager implements IFirebaseConfig {

    private static final String TAG = "FirebaseRemoteConfig";

    private static final String VERSION = "version";
    private static final String APP_USAGE_SWITCH = "isAppUsageAlertEnabled";
    private static final String WIFI_ALERT_SWITCH = "isWifiAlertEnabled";
    private static final String DISABLE_BACKGROUND_FETCH = "disableBackgrondFetch";

    @Override
    public void fetchRemoteConfig (final Context context, final ICompleteListener callback) {
        try {
            if(checkPlayServices(context)) {
                // Created only on the first call; later calls reuse the instance and its defaults
                // and only fetch again.
                if (mFirebaseRemoteConfig == null) {
                    mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                    FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
                    mFirebaseRemoteConfig.setConfigSettings(configSettings);
                    mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
                }

                // Seconds that fetched values stay cached; a fetch within an hour of the last
                // successful one is served from the cache instead of the network.
                long cacheExpiration = 3600;

                mFirebaseRemoteConfig
                        .fetch(cacheExpiration)
                        .addOnCompleteListener(new OnCompleteListener() {
                            // Runs whether the fetch succeeded or failed, so the listener is
                            // called once the fetch task ends either way.
                            public void onComplete(Task task) {
                                onFetchCompleted();
                                callback.onComplete();
                            }
                        });
            }
            else {
                callback.onComplete();
            }
        }
        catch (Exception e) {
            // Errors raised while setting up or starting the fetch are only logged, and the
            // listener is not called in that case.
            Log.v("ATTDH", "Firebase config initialization error " + e.toString());
            e.printStackTrace();
        }
    }

    private final void onFetchCompleted() {
        if (mFirebaseRemoteConfig != null) {
            boolean updated = mFirebaseRemoteConfig.activateFetched();
            Log.v(TAG, "Firebase fetch completed " + updated + " version = " + mFirebaseRemoteConfig.getString(VERSION));
        }
    }

    @Override
    public Boolean isAppUsageAlertEnabled() {
        return (mFirebaseRemoteConfig == null) ? true : mFirebaseRemoteConfig.getBoolean(APP_USAGE_SWITCH);
    }

    @Override
    public Boolean isWifiAlertEnabled() {
        return (mFirebaseRemoteConfig == null) ? true : mFirebaseRemoteConfig.getBoolean(WIFI_ALERT_SWITCH);
    }

    @Override
    public Boolean shouldDisableBackgroundFetch() {
        return (mFirebaseRemoteConfig == null) ? true : mFirebaseRemoteConfig.getBoolean(DISABLE_BACKGROUND_FETCH);
    }

    @Override
    public <T> T getJsonConfig(String key, Class<T> clazz) {
        T retVal = null;
        if (mFirebaseRemoteConfig != null) {
            String jsonConfig = mFirebaseRemoteConfig.getString(key);
            retVal = new Gson().fromJson(jsonConfig, clazz);
        }

        return retVal;
    }

    public boolean checkPlayServices(final Context context)
    {
        final int playServiceAvailabilityCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);

        // Any other code, such as Play services missing or needing an update, counts as
        // unavailable.
        return (playServiceAvailabilityCode == ConnectionResult.SUCCESS);
    }

    /**
     * Shared by all methods; stays null until fetchRemoteConfig runs with Play services available.
     */
    FirebaseRemoteConfig mFirebaseRemoteConfig;
}
