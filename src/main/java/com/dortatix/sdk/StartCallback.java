package com.dortatix.sdk;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import promise.TriggerListener;

/**
 * Runs when the framework has started (FrameworkHostService.startPromise): the splash, shown
 * while it started, gives way to the page's web view.
 */
public class StartCallback implements TriggerListener<Object> {

    private final AppActivity appActivity;
    /** The number the call site gives this callback. */
    public final int id;
    private final Activity activity;

    public StartCallback(AppActivity appActivity, int id, Activity activity) {
        this.appActivity = appActivity;
        this.id = id;
        this.activity = activity;
    }

    @Override
    public void onTrigger(Object result) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideSplash();
            }
        });
    }

    private void hideSplash() {
        appActivity.splashActive = false;
        RelativeLayout container = appActivity.findViewById(R.id.webViewContainer);
        if (container == null) {
            return;
        }
        if (appActivity.splashLayout != null) {
            container.removeView(appActivity.splashLayout);
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            child.setVisibility(child.getId() == R.id.splashWebView ? View.GONE : View.VISIBLE);
        }
    }
}
