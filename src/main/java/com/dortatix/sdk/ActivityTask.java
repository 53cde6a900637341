package com.dortatix.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import logging.LogFormatter;

import org.json.JSONObject;

/**
 * AppActivity's local broadcast receivers.
 * kind 0 (AppActivity.broadcastReceiver):
 * - "sdkEventHandler": extras "eventName" and "event" (a JSON object's text); the event goes to
 *   AppActivity's event listeners (dispatchEvent).
 * - "externalActivityHandler": extras "intent" (the activity to start) and "pendingAction" (what
 *   AppActivity answers when it is resumed, such as "wirelessTransfer").
 * kind 1 (FrameworkHostService.restartReceiver), "com.dortatix.mceiotraceagent.RestartMe": AppActivity
 * is started again (recreated), and its page loads anew.
 */
public class ActivityTask extends BroadcastReceiver {

    private final AppActivity activity;
    private final int kind;

    public ActivityTask(AppActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("mce", LogFormatter.format("[AppActivity] (onReceive) " + action));
        if (kind == 1) {
            activity.recreate();
        } else if ("sdkEventHandler".equals(action)) {
            String event = intent.getStringExtra("event");
            try {
                activity.dispatchEvent(intent.getStringExtra("eventName"),
                        event == null ? new JSONObject() : new JSONObject(event));
            } catch (Exception e) {
                Log.e("mce", LogFormatter.format("[AppActivity] (sdkEventHandler) Exception: " + e));
            }
        } else if ("externalActivityHandler".equals(action)) {
            Intent external = intent.getParcelableExtra("intent");
            activity.pendingAction = intent.getStringExtra("pendingAction");
            if (external != null) {
                activity.startActivity(external);
            }
        }
    }
}
