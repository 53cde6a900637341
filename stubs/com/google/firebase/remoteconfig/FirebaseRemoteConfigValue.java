/*
 * Stands in for Firebase Remote Config's FirebaseRemoteConfigValue (see FirebaseRemoteConfig):
 * one value and where it came from (FirebaseRemoteConfig.VALUE_SOURCE_*).
 */
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    String asString();

    int getSource();
}
