package com.dortatix.sdk;

import android.app.Activity;

import promise.TriggerListener;
import tasks.UiTask;

/** Loads the page once the framework has started (FrameworkHostService.kernelCallback). */
public class WebViewLoadTask implements TriggerListener<Object> {

    private final Activity activity;
    private final AppActivity appActivity;
    private final String url;
    private final String params;

    public WebViewLoadTask(Activity activity, AppActivity appActivity, String url, String params) {
        this.activity = activity;
        this.appActivity = appActivity;
        this.url = url;
        this.params = params;
    }

    @Override
    public void onTrigger(Object result) {
        activity.runOnUiThread(new UiTask(url, params, appActivity.webView, 11));
    }
}
