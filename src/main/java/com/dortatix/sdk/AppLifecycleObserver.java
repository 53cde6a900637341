package com.dortatix.sdk;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/** Tells the tracker when the app's process comes to the foreground and when it leaves it. */
public class AppLifecycleObserver implements DefaultLifecycleObserver {

    private final AppLifecycleTracker tracker;

    public AppLifecycleObserver(AppLifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        tracker.setForeground(true);
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        tracker.setForeground(false);
    }
}
