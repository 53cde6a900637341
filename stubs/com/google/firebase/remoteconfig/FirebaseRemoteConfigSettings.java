/*
 * Stands in for Firebase Remote Config's settings (com.google.firebase:firebase-config, not
 * served here): FirebaseRemoteConfig's stand-in ignores them.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
