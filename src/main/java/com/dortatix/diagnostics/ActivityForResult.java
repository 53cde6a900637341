/*
 * Runs an intent for result on behalf of any Context. The static startActivityForResult overloads
 * take the next value of a process-wide counter as the request code, store the callback under it
 * in a static map, and start this activity in a new task with the target intent and code as
 * extras. onCreate launches the target with that code, and onActivityResult removes and runs the
 * matching callback before finishing. cancel sends a local broadcast that finishes whichever proxy
 * holds the given code.
 */
package com.dortatix.diagnostics;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import logging.LogFormatter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import base.AppLifecycleTracker;

import java.util.HashMap;
import java.util.List;

/**
 * Proxy activity that starts an intent for result and hands the result
 * to the callback registered for its request code.
 */
public class ActivityForResult extends AppLifecycleTracker {
    /**
     * Request code served by this instance, read from the extras in onCreate and compared against
     * cancel broadcasts.
     */
    private int mContext = 0;
    /**
     * Shared by all instances and both static starters; an entry is removed when onActivityResult
     * delivers its result.
     */
    private static final HashMap<Integer, ActivityResultRunnable> mContextMap = new HashMap();
    /**
     * Incremented before each use, so the first request code handed out is 1 and 0 can mean none.
     */
    private static int globalContext = 0;
    public static final int ACTIVITY_NOT_FOUND = -2;
    public static final String ACTION_CANCEL_ACTIVITY = "ActivityForResult.action.cancel";
    public static final String EXTRA_REQUEST_CODE = "ActivityForResult.extra.requestCode";
    public static final String EXTRA_INTENT = "ActivityForResult.extra.intent";
    public static final String EXTRA_OPTIONS = "ActivityForResult.extra.options";

    public abstract static class ActivityResultRunnable {
        public abstract void run(int resultCode, Intent data);
    }

    /**
     * Sent through LocalBroadcastManager, so it reaches mCancelReceiver of proxies registered in
     * this process; codes of 0 or below are ignored there.
     */
    public static void cancel(Context context, int requestCode) {
        Intent cancel = new Intent(ACTION_CANCEL_ACTIVITY);
        cancel.putExtra(EXTRA_REQUEST_CODE, requestCode);
        LocalBroadcastManager.getInstance(context).sendBroadcast(cancel);
    }

    private final BroadcastReceiver mCancelReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle == null)
                return;

            int requestCode = bundle.getInt(EXTRA_REQUEST_CODE, 0);
            if (requestCode <= 0)
                return;

            // since the allocation code is 1..N, 0 value means no request code is specified
            // if request code specified, activity will be cancelled only if "requestCode" matches with the one that is passed
            if (requestCode == mContext) {
                // Only the proxy whose own request code matches closes; finishing here does not
                // run the stored callback.
                finish();
            }
        }
    };

    /**
     * True when at least one activity resolves for the intent under MATCH_DEFAULT_ONLY; onCreate
     * uses it to choose between launching and reporting ACTIVITY_NOT_FOUND.
     */
    private boolean isActivityExists(Intent intent) {
        PackageManager manager = getPackageManager();
        List activities = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }

    /**
     * A null intent gives false; otherwise the result is true when some activity resolves for the
     * intent.
     */
    public static boolean isIntentWorks(Context context, Intent intent) {
        if (intent == null)
            return false;

        PackageManager manager = context.getPackageManager();
        return manager.resolveActivity(intent, 0) != null;
    }

    public static int startActivityForResult(Context context, Intent intent, Integer options,
                                      ActivityResultRunnable callback) {
                                          // Example: after two earlier calls the counter is 2, so
                                          // this call registers and returns request code 3.
                                          // FLAG_ACTIVITY_NEW_TASK is needed because the given
                                          // context may not be an Activity.
                                          globalContext++;
        int rc = globalContext;

        // The callback is stored before the proxy starts, so it is already in the map when the
        // result arrives.
        mContextMap.put(rc, callback);

        Intent proxy = new Intent(context.getApplicationContext(), ActivityForResult.class);
        proxy.putExtra(EXTRA_INTENT, intent);
        proxy.putExtra(EXTRA_REQUEST_CODE, rc);
        proxy.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(proxy);
        return rc;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ActivityResultRunnable runnable = mContextMap.get(requestCode);
        if (runnable == null) {
            // no callback registered for this request code
            finish();
            return;
        }
    // Removing the entry before running it means a second result for the same code finds no
    // callback and just finishes.
    mContextMap.remove(requestCode);

    // Exceptions from the callback are logged so that finish below still runs.
    try {
      runnable.run(resultCode, data);
    } catch(Exception e) {
      Log.e("mce", LogFormatter.format("[ActivityForResult] (onActivityResult) Exception: " + e));
    }

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);

        setContentView(R.layout.activity_activity_for_result);

        Intent i = getIntent();
        Bundle bundle = i.getExtras();
        // The target intent and request code come from the extras set by startActivityForResult;
        // the code defaults to 0 when missing.
        Intent launcher = (Intent) bundle.getParcelable(EXTRA_INTENT);
        mContext = bundle.getInt(EXTRA_REQUEST_CODE, 0);
        launcher.putExtra(EXTRA_REQUEST_CODE, mContext);

        // receiver to cancel only if request code for both match
        LocalBroadcastManager.getInstance(this).registerReceiver(mCancelReceiver, new IntentFilter(ACTION_CANCEL_ACTIVITY));

        // When nothing can handle the target, the callback is invoked directly with
        // ACTIVITY_NOT_FOUND (-2) and null data, and the proxy then finishes.
        if (isActivityExists(launcher))
            startActivityForResult(launcher, mContext);
        else
            this.onActivityResult(mContext, ACTIVITY_NOT_FOUND, null);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCancelReceiver);
        super.onDestroy();
    }

    // launches the intent with a newly allocated request code
    public static int startActivityForResult(Context context, Intent intent, ActivityResultRunnable callback) {
        // Same allocation, registration and proxy start as the overload above that also takes
        // options.
        globalContext++;
        int rc = globalContext;

        mContextMap.put(rc, callback);

        Intent proxy = new Intent(context.getApplicationContext(), ActivityForResult.class);
        proxy.putExtra(EXTRA_INTENT, intent);
        proxy.putExtra(EXTRA_REQUEST_CODE, rc);
        proxy.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(proxy);
        return rc;
    }
}
