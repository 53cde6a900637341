/*
 * Contract for fetching remote configuration and reading its switches and JSON-typed values.
 */
package com.lannotia.firebase;

import android.content.Context;

public interface IFirebaseConfig {
    void fetchRemoteConfig(Context context, ICompleteListener callback);
    Boolean isAppUsageAlertEnabled();
    Boolean isWifiAlertEnabled();
    Boolean shouldDisableBackgroundFetch();
    <T> T getJsonConfig(final String key, final Class<T> clazz);
}
