package com.dortatix.framework.services.device.execute.executables;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import logging.LogFormatter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dortatix.framework.kernel.ServiceManager;
import com.dortatix.framework.services.display.Display;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import promise.TriggerListener;
import promise.Promise;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link Activity} used for starting another activity for result from any {@link Context},
 * as {@link Activity#startActivityForResult(Intent, int)} needs an activity.
 */
public class ActivityForResult extends Activity {

    /** Send a broadcast with this action to cancel an ongoing request */
    public static final String ACTION_CANCEL_ACTIVITY = "ActivityForResult.action.cancel";

    /**
     * Result code handed to the runnable when no installed activity can handle the target intent.
     * It differs from RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int ACTIVITY_NOT_FOUND = -2;

    /** Bundle extra to pass the Intent to be launched */
    public static final String EXTRA_INTENT = "ActivityForResult.extra.intent";

    /** Bundle extra to pass the request code to be associated with the intent */
    public static final String EXTRA_REQUEST_CODE = "ActivityForResult.extra.requestCode";

    /** Extra options for the target activity */
    @SuppressWarnings("unused")
    public static final String EXTRA_OPTIONS = "ActivityForResult.extra.options";

    /** Do not listen to the app activity lifecycle */
    public static final String EXTRA_IGNORE_ACTIVITY_LIFECYCLE = "ActivityForResult.extra.ignoreAppActivityLifecycle";

    /** Report a cancelled result on resume when a settings panel was launched */
    public static final String EXTRA_FINISH_ON_RESUME_FOR_SETTINGS_PANEL = "ActivityForResult.extra.finishOnResumeForSettingsPanel";

    /**
     * Map that stores the activity result runnables
     */
    private final static HashMap<Integer, ActivityResultRunnable> mContextMap = new HashMap<>();

    /** Request code of this instance */
    private int mContext = 0;

    /** The last request code handed out. */
    private static int globalContext = 0;

    /** Listener for the app activity lifecycle */
    private Promise mAppStateListener = null;
    /** The application's lifecycle state, **/
    private String mAppState = "";

    /** Whether a result has already been received */
    private boolean mResultReceived = false;

    /** The intent that will be launched */
    private Intent mLaunchedIntent = null;

    /** Whether the target activity is already launched */
    private boolean mActivityLaunched = false;

    /** Whether onPause has been called at all */
    private boolean mHasBeenPaused = false;

    /** Whether we should finish this activity on resume when a settings panel is shown */
    private boolean mFinishOnResumeForSettingsPanel = false;

    /**
     * Finishes this instance only for a broadcast carrying a positive request code equal to its
     * own. Finishing here does not call the runnable.
     */
    private final BroadcastReceiver mCancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Bundle b = intent.getExtras();
            if (null == b) {
                return;
            }
            int code = b.getInt(EXTRA_REQUEST_CODE, 0);
            // Codes are handed out starting at 1, so 0 (the default for a missing extra) never
            // matches a real request.
            if (code <= 0 || code != mContext) {
                return;
            }
            finish();
        }
    };

    /**
     * Codes start at 1 and grow by one per call. The counter and map are static and guarded by
     * the class lock. A null runnable is stored as is,
     * and onActivityResult then just finishes without a callback.
     */
    private static synchronized int incrementContextMap(@NonNull final ActivityResultRunnable r)
    {
        globalContext++;
        mContextMap.put(globalContext, r);
        return globalContext;
    }

    /**
     * Start the target activity with a runnable that'll be called upon getting the result
     * @param context The calling context that launches this runnable
     * @param intent The target {@link Intent} to launch
     * @param context_id The {@link Integer} request code asked for by the caller; the registered key is passed on instead
     * @param r an instance of {@link ActivityResultRunnable}
     * @return the key under which the runnable was registered.
     */
    @SuppressWarnings("SameParameterValue")
    public static int startActivityForResult(@NonNull final Context context, @NonNull final Intent intent, @NonNull Integer context_id, final @NonNull ActivityResultRunnable r) {
        final int request_code = ActivityForResult.incrementContextMap(r);
        Intent i = getRedirectIntent(context, intent, request_code, false, false);
        context.startActivity(i);
        return request_code;
    }

    /**
     * Start the intent via ActivityForResult while listening to the app activity lifecycle
     * @param context The calling context that launches this runnable
     * @param intent The target {@link Intent} to launch
     * @param r an instance of {@link ActivityResultRunnable}
     * @return request code
     */
    public static int startActivityForResult(@NonNull final Context context, @NonNull final Intent intent, @Nullable final ActivityResultRunnable r) {
        // The returned code is the same one the redirect passes on as the request code, so it can
        // be given to cancel().
        int code = incrementContextMap(r);
        Intent i = getRedirectIntent(context, intent, code, false, false);
        context.startActivity(i);
        return code;
    }

    /**
     * Start the intent via ActivityForResult
     * @param ignore_lifecycle whether to skip listening to the app activity lifecycle
     * @param r an instance of {@link ActivityResultRunnable}
     * @return request code
     */
    public static int startActivityForResult(@NonNull final Context context, @NonNull final Intent intent, @Nullable final ActivityResultRunnable r, boolean ignore_lifecycle) {
        int code = incrementContextMap(r);
        Intent i = getRedirectIntent(context, intent, code, ignore_lifecycle, false);
        context.startActivity(i);
        return code;
    }

    /**
     * Start the intent via ActivityForResult
     * @param ignore_lifecycle whether to skip listening to the app activity lifecycle
     * @param finish_on_resume whether to report a cancelled result on resume when a settings panel was launched
     * @param r an instance of {@link ActivityResultRunnable}
     * @return request code
     */
    public static int startActivityForResult(@NonNull final Context context, @NonNull final Intent intent, @Nullable final ActivityResultRunnable r, boolean ignore_lifecycle, boolean finish_on_resume) {
        int code = incrementContextMap(r);
        Intent i = getRedirectIntent(context, intent, code, ignore_lifecycle, finish_on_resume);
        context.startActivity(i);
        return code;
    }

    /**
     * Intent use by cancel method. The intent includes request code.
     *
     * @param context activity context
     * @param request_code to cancel
     */
    public static void cancel(@NonNull final Context context, final int request_code) {
        final Intent intent = new Intent(ACTION_CANCEL_ACTIVITY);
        intent.putExtra(EXTRA_REQUEST_CODE, request_code);

        // Goes through LocalBroadcastManager, so only receivers registered with it see the cancel. Each
        // receiver still requires an exact code match.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static void setAppState(final ActivityForResult self, final String state)
    {
        self.mAppState = state;
    }

    private static Intent getRedirectIntent(Context context, Intent intent, int context_id, boolean ignore_lifecycle_detection, boolean finish_on_resume) {
        Intent i = new Intent(context.getApplicationContext(), ActivityForResult.class);
        i.putExtra(ActivityForResult.EXTRA_INTENT, intent);
        i.putExtra(ActivityForResult.EXTRA_REQUEST_CODE, context_id);
        // Needed because the caller may be a non-activity context such as a service or the
        // application context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(EXTRA_IGNORE_ACTIVITY_LIFECYCLE, ignore_lifecycle_detection);
        i.putExtra(EXTRA_FINISH_ON_RESUME_FOR_SETTINGS_PANEL, finish_on_resume);
        return i;
    }

    /**
     * Initialize the app activity lifecycle listener.
     */
    private void initAppLifecycleListener() {
        // Track the app activity state, results are delivered once the app is resumed
        final Display displaySvc = (Display)ServiceManager.getService("display");
        if (null != displaySvc) {
            final Promise promise;
            promise = displaySvc.listenToAppActivity();
            promise.addTriggerListener(new TriggerListener() {
                @Override
                public void onTrigger(final Object arg) {
                    Objects.toString(arg);
                    // Expects a JSONObject with a "name" field. A missing name stores "", which
                    // isUserReturnedToApp treats as not returned.
                    JSONObject object = (JSONObject) arg;
                    ActivityForResult.setAppState(ActivityForResult.this, object.optString("name", ""));
                }
            });

            // A non-null listener is what makes onActivityResult wait for "appResumed". Without
            // the display service, results are delivered immediately.
            mAppStateListener = promise;
        }
    }

    /**
     * Check for existence of activity by searching for activities that handle the intent.
     *
     * @param i intent represents the inquiry criteria.
     * @return true if activity that can handle the intent exists, false otherwise.
     */
    private boolean isActivityExists(final Intent i) {
        final PackageManager pm = getPackageManager();
        // MATCH_DEFAULT_ONLY limits matches to activities accepting CATEGORY_DEFAULT, as implicit
        // launches through startActivityForResult require.
        final List<ResolveInfo> appInfo = pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
        return appInfo.size() > 0;
    }

    /**
     * Check if the target intent would work for the activity ActivityForResult
     * @param context context used to get the package manager
     * @param intent the intent to resolve
     * @return true if an activity resolves the intent
     */
    public static boolean isIntentWorks(@NonNull final Context context, final Intent intent) {
        if (null == intent) {
            return false;
        }

        PackageManager manager = context.getPackageManager();
        // With flags 0, matching is not limited to CATEGORY_DEFAULT activities.
        ResolveInfo resolveInfo = manager.resolveActivity(intent, 0);
        return null != resolveInfo;
    }

    /**
     * Check if the launched intent is for a settings panel, e.g.,
     * Settings.Panel.ACTION_INTERNET_CONNECTIVITY
     * Settings.Panel.ACTION_NFC
     * Settings.Panel.ACTION_VOLUME
     * Settings.Panel.ACTION_WIFI
     * @param intent the launched intent
     * @return true if the intent opens a settings panel
     */
    private boolean isSettingsPanelIntent(@Nullable final Intent intent) {
        if (null == intent || null == intent.getAction()) {
            return false;
        }

        // Settings.Panel actions exist only from API 29 (Q), so below that no intent counts as a
        // panel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }

        final String action = intent.getAction();
        if (action.equals(Settings.Panel.ACTION_WIFI) || action.equals(Settings.Panel.ACTION_INTERNET_CONNECTIVITY) || action.equals(Settings.Panel.ACTION_NFC) || action.equals(Settings.Panel.ACTION_VOLUME)) {
            return true;
        }

        return false;
    }

    /**
     * Return if the application returned from any associated activity using its app state
     * Only the state 'appResumed' counts as returned
     * @return {@link Boolean} if the user is back to the current activity using this instance.
     */
    private boolean isUserReturnedToApp() {
        String state = mAppState;
        // Any other state, including the initial "", counts as not returned.
        switch (state) {
            case "appResumed":
                return true;
            case "appMinimized":
            case "appDestroyed":
                return false;
        }
        return false;
    }

    /**
     * Deliver the result to the registered runnable, retrying until the user is back in the app
     */
    @Override
    public void onActivityResult(final int request_code, final int result_code, final Intent response) {
        // Set first so onResume does not also report a cancelled result for the same launch.
        mResultReceived = true;

        // While the app is not in "appResumed", this re-checks every 500 ms on a new thread, with
        // no limit on retries. Once the state changes, the runnable then runs on that background
        // thread rather than the main thread.
        if (this.mAppStateListener != null && !this.isUserReturnedToApp()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        Thread.sleep(500);
                    }
                    catch (InterruptedException e)
                    {
                        // Log exception
                        Log.e("mce", LogFormatter.format("[ActivityForResult] (onActivityResult) Exception: " + e));
                    }
                    ActivityForResult.this.onActivityResult(request_code, result_code, response);
                }
            }).start();
            return;
        }

        // deliver the result to the registered runnable
        ActivityResultRunnable rcode;
        synchronized (ActivityForResult.class) {
            rcode = mContextMap.get(request_code);
        }

        // Reached for an unknown or already delivered code, or when a null runnable was
        // registered. The activity just closes.
        if (rcode == null) {
            finish();
            return;
        }

        // Removed before running so the result is delivered at most once.
        synchronized (ActivityForResult.class) {
            mContextMap.remove(request_code);
        }

        // Runnable exceptions are logged so that finish() still runs.
        try {
            rcode.run(result_code, response);
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[ActivityForResult] (onActivityResult) Exception: " + e));
        }

        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_for_result);

        final Bundle bundle = getIntent().getExtras();
        // Requires launch through getRedirectIntent. Without extras the bundle is null and this
        // throws.
        final Intent i = bundle.getParcelable(EXTRA_INTENT);

        if (!bundle.getBoolean(EXTRA_IGNORE_ACTIVITY_LIFECYCLE, false)) {
            initAppLifecycleListener();
        }

        mFinishOnResumeForSettingsPanel = bundle.getBoolean(EXTRA_FINISH_ON_RESUME_FOR_SETTINGS_PANEL, false);

        // Send the request code with the launching intent
        mContext = bundle.getInt(EXTRA_REQUEST_CODE, 0);
        // The target also gets the request code, so a target such as CaptureQR can match cancel
        // broadcasts against it.
        i.putExtra(EXTRA_REQUEST_CODE, mContext);

        mLaunchedIntent = i;

        // Listen to cancel requests
        final LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(this);
        mgr.registerReceiver(mCancelReceiver, new IntentFilter(ACTION_CANCEL_ACTIVITY));


        // With no handler, ACTIVITY_NOT_FOUND goes through the normal delivery path, which also
        // finishes this activity. If the lifecycle listener is active, delivery still waits for
        // "appResumed".
        if (!isActivityExists(i)) {
            // skip running intent if activity doesn't exist
            onActivityResult(mContext, ACTIVITY_NOT_FOUND, null);
        }
        else {
            // Set before launching so onResume can tell the target was started.
            mActivityLaunched = true;
            startActivityForResult(i, mContext);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCancelReceiver);

        try
        {
            if (null != mAppStateListener)
            {
                // Sends "stop" through the listener promise to end lifecycle tracking for this
                // instance.
                mAppStateListener.update(new JSONObject().put("name", "stop"));
            }
        } catch (JSONException e)
        {
            // Log exception
            Log.e("mce", LogFormatter.format("[ActivityForResult] (onDestroy) failed to stop app listener: " + e));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Lets onResume skip the first resume after onCreate, before the target has covered this
        // activity.
        mHasBeenPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A settings panel counts as closed once this activity resumes after a pause with no
        // result received. RESULT_CANCELED is then reported.
        if (mFinishOnResumeForSettingsPanel && mActivityLaunched && mHasBeenPaused && !mResultReceived) {
            if (null != this.mLaunchedIntent && this.isSettingsPanelIntent(mLaunchedIntent)) {
                ActivityResultRunnable rcode;
                synchronized (ActivityForResult.class) {
                    rcode = mContextMap.get(mContext);
                }
                // Just closes the activity when the runnable is already gone.
                if (null == rcode) {
                    this.finish();
                    return;
                }
                // Removed and flagged before running, so a later onActivityResult finds no
                // runnable and only finishes.
                synchronized (ActivityForResult.class) {
                    mContextMap.remove(mContext);
                }
                mResultReceived = true;
                try {
                    rcode.run(RESULT_CANCELED, null);
                } catch (Exception e) {
                    Log.e("mce", LogFormatter.format("[ActivityForResult] (onResume) Exception: " + e));
                }

                this.finish();
            }
        }
    }

    /**
     * Callback that receives the result of the launched activity.
     *
     * @see ActivityForResult#startActivityForResult(Context, Intent, Integer, ActivityResultRunnable)
     */
    public abstract static class ActivityResultRunnable {
        /**
         * Called with the result of the launched activity
         *
         * @param resultCode the result code of the launched activity
         * @param data the returned intent, may be null
         */
        public abstract void run(int resultCode, final Intent data);
    }
};
