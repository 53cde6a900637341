/*
 * Runs a wireless-charging check as an activity. On start it fills the header, instructions and
 * toast text from the JSON parameters, falling back to string resources. It then registers a
 * receiver for battery-changed broadcasts, schedules a timeout on a single-thread executor and
 * starts a five-second timer that shows the toast. A broadcast that reports wireless power passes
 * the test, and the timeout fails it with a timeout reason. Pass, fail, cancel and skip each call
 * cleanup before reporting to mDiagnosticsProxy and finishing, and the user leaving the activity
 * cancels the test.
 */
package com.dortatix.diagnostics.Battery;

import logging.LogFormatter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortatix.diagnostics.MCERunnable;
import com.dortatix.diagnostics.R;
import com.dortatix.diagnostics.TestLibraryActivity;
import com.dortatix.mceiotraceagent.diagnostics.DiagnosticsResultBuilder;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import svg.SvgResource;

public class WirelessChargeTest extends TestLibraryActivity {
    private Context ctx;
    private TextView header;
    private TextView mTextStatus;

    private String toastMessage;

    private CountDownTimer toastTimer;

    private ScheduledExecutorService testTimer;

    /**
     * Shows toastMessage once, 5 seconds after the start, because the tick interval equals the
     * total time. The timer is kept in toastTimer so that a pass or cleanup can cancel it before
     * it fires.
     */
    private void toastInDelay() {
        toastTimer = new CountDownTimer(5000, 5000) {
            public void onTick(long millisUntilFinished) {
            }

            // toastMessage has already been set by internalOnTestStart, which starts this timer as
            // its last step.
            public void onFinish() {
                Toast.makeText(ctx, toastMessage, Toast.LENGTH_LONG).show();
            }
        };
        toastTimer.start();
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current battery
     * state at once. A device already lying on a wireless charger therefore passes right after the
     * start.
     */
    private final BroadcastReceiver actionBatteryChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                // A default of -1 never matches BATTERY_PLUGGED_WIRELESS, so an intent without the
                // extra is ignored.
                int is_plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                // USB or AC charging does not pass the test.
                if (is_plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                    if (toastTimer != null) {
                        toastTimer.cancel();
                    }
                    internalTestDone(true, false);
                }
            }
        }
    };

    /**
     * Runs on the testTimer executor thread, so it hands the result to the UI thread, where the
     * receiver's onReceive also runs. The false/true arguments report a failure with the timeout
     * reason.
     */
    protected Runnable testTimeout = new MCERunnable(mThrowableHandler) {
        @Override
        public void mce_run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    internalTestDone(false, true);
                }
            });
        }
    };

    /**
     * Every exit path calls this. shutdownNow drops the pending timeout so it cannot report a
     * second result after a pass. unregisterReceiver throws if the receiver is not registered, for
     * example on a cancel before internalOnTestStart; that case is logged so the result is still
     * reported.
     */
    public void cleanup() {
        if (testTimer != null) {
            testTimer.shutdownNow();
        }
        if (toastTimer != null) {
            toastTimer.cancel();
        }

        try {
            ctx.unregisterReceiver(actionBatteryChanged);
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[WirelessChargingTest] (cleanup) Failed to unregister" +
                    " broadcastReceiver " + e));
        }
    }

    @Override
    public void internalOnTestCancel() {
        cleanup();
        mDiagnosticsProxy.done(new DiagnosticsResultBuilder().result(DiagnosticsResultBuilder.Results.ABORTED)
                .reason(m_cancelMsg));
        finish();
    }

    @Override
    public void internalOnTestSkip() {
        cleanup();
        mDiagnosticsProxy.done(new DiagnosticsResultBuilder().result(DiagnosticsResultBuilder.Results.SKIPPED)
                .reason(DiagnosticsResultBuilder.TEST_SKIPPED_REASON));
        finish();
    }

    /**
     * Each text falls back to its own string resource when its key is missing. The timeout falls
     * back to 15 seconds. The receiver is registered before the timeout is scheduled, so the
     * sticky battery state is checked first.
     */
    @Override
    public void internalOnTestStart(JSONObject testParams) {
        try {
            header.setText(testParams.getString("testTitle"));
        } catch (JSONException e) {
            header.setText(R.string.wireless_charging_title);
            Log.e("mce", LogFormatter.format("Failed to get testTitle text"));
        }
        try {
            mTextStatus.setText(testParams.getString("testInstructions"));
        } catch (JSONException e) {
            mTextStatus.setText(R.string.wireless_charging_instructions);
            Log.e("mce", LogFormatter.format("Failed to get testInstructions text"));
        }
        try {
            toastMessage = testParams.getString("toastMessage");
        } catch (JSONException e) {
            toastMessage = getString(R.string.wireless_charging_toast);
            Log.e("mce", LogFormatter.format("Failed to get toastMessage text"));
        }


        testTimer = Executors.newSingleThreadScheduledExecutor();
        // This local shadows the testTimeout Runnable field, which is why the schedule call below
        // uses this.testTimeout.
        int testTimeout = 15;
        try {
            testTimeout = testParams.getInt("timeout");
        } catch (JSONException e) {
            Log.e("mce", LogFormatter.format("Failed to get timeout value " + e));
        }
        ctx.registerReceiver(actionBatteryChanged, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // For example, "timeout": 30 fails the test 30 seconds after the start unless a wireless
        // broadcast arrives first.
        testTimer.schedule(this.testTimeout, testTimeout, TimeUnit.SECONDS);

        toastInDelay();
    }

    @Override
    public void internalTestDone(boolean testResult, boolean timeout) {
        cleanup();
        if (testResult) {
            mDiagnosticsProxy.done(new DiagnosticsResultBuilder().result(DiagnosticsResultBuilder.Results.PASS)
                    .reason(DiagnosticsResultBuilder.TEST_PASSED_REASON));
        } else {
            mDiagnosticsProxy.done(new DiagnosticsResultBuilder().result(DiagnosticsResultBuilder.Results.FAIL)
                    .reason(timeout ? DiagnosticsResultBuilder.TEST_TIMEOUT_REASON
                            : DiagnosticsResultBuilder.TEST_FAILED_REASON));
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostics_generic);

        // The receiver and the delayed toast use this context, so it must be set before
        // internalOnTestStart runs.
        ctx = this;
        header = (TextView) findViewById(R.id.generic_text_header);
        mTextStatus = (TextView) findViewById(R.id.generic_text_instructions);
        // An image that fails to load is only logged, and the test still runs without it.
        try {
            ImageView mcrIcon = (ImageView) findViewById(R.id.generic_icon);
            ImageView mcrImageFull = (ImageView) findViewById(R.id.generic_image_full);
            SvgResource batteryIcon = m_ResourceLoader.GetSVGResourceFromDevice("iconbattery.svg");
            Drawable wireless_charge = m_ResourceLoader.GetDrawableResourceFromDevice("HW_wireless_charge.png");

            mcrIcon.setImageDrawable(batteryIcon.getDrawable());
            mcrImageFull.setImageDrawable(wireless_charge);
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("Failed to get test image " + e));
        }

        // The header and status views are looked up above, before ready is called, because
        // internalOnTestStart writes to them.
        mDiagnosticsProxy.ready();
    }

    /**
     * Pressing home or switching apps reports ABORTED through internalOnTestCancel.
     */
    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        internalOnTestCancel();
    }
}
