package com.dortatix.sdk;

import android.app.Activity;
import android.util.Log;

import logging.LogFormatter;
import promise.TriggerListener;

/** Runs when the framework failed to start (FrameworkHostService.startPromise rejected). */
public class StartFailureCallback implements TriggerListener<Object> {

    /** The number the call site gives this callback. */
    public final int id;
    private final Activity activity;

    public StartFailureCallback(int id, Activity activity) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public void onTrigger(Object reason) {
        Log.e("mce", LogFormatter.format("[AppActivity] " + activity.getLocalClassName()
                + " framework failed to start: " + reason));
    }
}
