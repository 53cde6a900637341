package com.dortatix.sdk;

import android.app.Activity;

/**
 * Whether the app is in the foreground, as the process lifecycle reports it (AppLifecycleObserver).
 * AppActivity starts the Auth and Logging timers when it starts in the background state and stops
 * them when it stops in the foreground state.
 */
public class AppLifecycleTracker {

    private static volatile boolean foreground;

    public Activity activity;

    public static boolean isForeground() {
        return foreground;
    }

    void setForeground(boolean isForeground) {
        foreground = isForeground;
    }
}
