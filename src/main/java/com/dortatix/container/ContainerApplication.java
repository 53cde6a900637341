package com.dortatix.container;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.google.firebase.analytics.FirebaseAnalytics;

public class ContainerApplication extends Application {
    /**
     * Runs before onCreate. The base context must be attached through super before
     * MultiDex.install sees this application; initBaseContext does both.
     */
    @Override
    public final void attachBaseContext(Context base) {
        initBaseContext(base);
    }

    public final void initBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        FirebaseAnalytics.getInstance(this);
    }
}
