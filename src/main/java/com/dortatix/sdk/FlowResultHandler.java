package com.dortatix.sdk;

import android.app.Activity;

import org.json.JSONObject;

import promise.Promise;

/**
 * Ends the flow the page runs: its result resolves the promise the caller launched AppActivity
 * with (if any), and the activity closes.
 */
public class FlowResultHandler {

    public final Activity activity;
    public final Promise promise;
    public final LaunchOptions launchOptions;

    public FlowResultHandler(Activity activity, Promise promise, LaunchOptions launchOptions) {
        this.activity = activity;
        this.promise = promise;
        this.launchOptions = launchOptions;
    }

    public void onResult(JSONObject result) {
        if (promise != null) {
            promise.resolve(result);
        }
        activity.finish();
    }
}
