package dispatch;

import android.app.Activity;
import android.content.Intent;

import callbacks.ActivityCallback;

import com.dortatix.sdk.AppActivity;

/**
 * Hands the launcher's intents to the web container (AppActivity): its data and extras (with
 * flowInput) go on in an AppActivity intent. The first one starts AppActivity; once started,
 * later ones are forwarded to the running AppActivity instead of stacking a second one.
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
        }
        activity.startActivity(appIntent);
        started = true;
        callback.run();
    }
}
