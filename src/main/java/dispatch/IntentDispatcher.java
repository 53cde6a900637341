package dispatch;

import android.app.Activity;
import android.content.Intent;

import callbacks.ActivityCallback;

import com.dortatix.sdk.AppActivity;
import com.dortatix.sdk.R;

import logging.LogFormatter;
import tasks.UiTask;

/**
 * Hands the launcher's intents to the web container (AppActivity): its data and extras (with
 * flowInput) go on in an AppActivity intent. The first one starts AppActivity; once started,
 * later ones are forwarded to the running AppActivity instead of stacking a second one: it takes
 * the later intent's extras (flowInput) and its page is loaded anew with the later data's query,
 * as AppActivity does at its start.
 */
public class IntentDispatcher {

    public static IntentDispatcher instance;
    public boolean started;

    public void handle(Intent intent, ActivityCallback callback) {
        Activity activity = callback.activity;
        Intent appIntent = new Intent(activity, AppActivity.class);
        appIntent.setData(intent.getData());
        if (intent.getExtras() != null) {
            appIntent.putExtras(intent.getExtras());
        }
        if (started) {
            appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            AppActivity running = AppActivity.instance;
            if (running != null && running.webView != null) {
                running.setIntent(appIntent);
                running.readLaunchExtras(appIntent.getExtras());
                running.webView.flowInput = running.flowInput;
                String query = LogFormatter.appendQuery(activity.getString(R.string.webViewQuery), activity.getString(R.string.webViewQueryExtra));
                String data = appIntent.getDataString();
                if (data != null && data.contains("?") && !data.endsWith("?")) {
                    query = LogFormatter.appendQuery(query, data.split("\\?", 2)[1]);
                }
                running.runOnUiThread(new UiTask(activity.getString(R.string.webViewUrl), query, running.webView, 11));
            }
        }
        activity.startActivity(appIntent);
        started = true;
        callback.run();
    }
}
