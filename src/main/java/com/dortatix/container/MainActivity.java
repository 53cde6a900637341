/*
 * Forwards every intent this activity receives, both the launching one and later ones, to a shared
 * IntentDispatcher. First it rewrites the "flowInput" extra as a JSON string holding the optional
 * "agentSocketName" extra. If no dispatcher exists yet, it creates the singleton with started set
 * to false. Then it calls handle with the intent and this activity's callback.
 */
package com.dortatix.container;

import callbacks.ActivityCallback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import dispatch.IntentDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    public static final int NONE = 0;
    /**
     * One callback object per activity instance, passed along with every intent handed to the
     * dispatcher.
     */
    public final ActivityCallback intentHandler = new ActivityCallback(28, this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Overwrites any existing flowInput extra; for example, agentSocketName "abc" gives
        // {"agentSocketName":"abc"}, and a missing extra gives {}.
        intent.putExtra("flowInput", extractAgentSocketName(intent).toString());
        if (IntentDispatcher.instance == null) {
            IntentDispatcher singleton = new IntentDispatcher();
            singleton.started = false;
            IntentDispatcher.instance = singleton;
        }
        IntentDispatcher.instance.handle(intent, intentHandler);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        intent.putExtra("flowInput", extractAgentSocketName(intent).toString());
        if (IntentDispatcher.instance == null) {
            IntentDispatcher singleton = new IntentDispatcher();
            singleton.started = false;
            IntentDispatcher.instance = singleton;
        }
        IntentDispatcher.instance.handle(intent, intentHandler);
    }

    /**
     * Returns an empty object when the extras are null, the key is absent or its value is null; a
     * JSONException from put is swallowed, leaving the object empty.
     */
    public static JSONObject extractAgentSocketName(Intent intent) {
        JSONObject result = new JSONObject();
        Bundle extras = intent.getExtras();
        String agentSocketName = null;
        if (extras != null && extras.containsKey("agentSocketName")) {
            agentSocketName = extras.getString("agentSocketName");
        }

        if (agentSocketName != null) {
            try {
                result.put("agentSocketName", agentSocketName);
            } catch (JSONException e) {
            }
        }
        return result;
    }

}
