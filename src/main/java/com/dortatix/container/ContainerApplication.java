package com.dortatix.container;

import startup.ContextInstaller;

import android.app.Application;
import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class ContainerApplication extends Application {
    /**
     * Runs before onCreate. The base context must be attached through super before
     * ContextInstaller.install sees this application.
     */
    @Override
    public final void attachBaseContext(Context base) {
        initBaseContext(base);
        ContextInstaller.install(this);
    }

    public final void initBaseContext(Context base) {
        super.attachBaseContext(base);
        ContextInstaller.install(this);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        FirebaseAnalytics.getInstance(this);
    }
}
