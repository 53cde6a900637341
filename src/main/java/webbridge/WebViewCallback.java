package webbridge;

import android.app.Activity;
import android.util.Log;
import android.webkit.ValueCallback;

import logging.LogFormatter;

/** Takes the value of the scripts the bridge runs in the page (evaluateJavascript). */
public class WebViewCallback implements ValueCallback<String> {

    /** The number the call site gives this callback. */
    public final int id;
    private final Activity activity;

    public WebViewCallback(int id, Activity activity) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public void onReceiveValue(String value) {
        Log.v("mce", LogFormatter.format("[WebViewBridge] " + activity.getLocalClassName() + " script returned " + value));
    }
}
