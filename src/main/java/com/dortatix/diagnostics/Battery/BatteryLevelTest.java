/*
 * Runs a battery-charge pass/fail diagnostic inside a test activity. internalOnTestStart loads the
 * defaults, applies the JSON overrides and texts, and shows the spinner. It then schedules two
 * one-shot tasks on separate single-thread executors: the level check after 3 seconds, and a
 * timeout after the configured number of seconds (40 if that value cannot be read). The check
 * reads the battery percentage, compares it with testParam01 (15 by default) and reports through
 * TestDone, while the timeout reports a timed-out failure. Finishing, skipping and cancelling all
 * shut both executors down, send one result to mDiagnosticsProxy and finish the activity.
 */
package com.dortatix.diagnostics.Battery;

import logging.LogFormatter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortatix.diagnostics.MCERunnable;
import com.dortatix.diagnostics.R;
import com.dortatix.diagnostics.TestLibraryActivity;
import com.dortatix.mceiotraceagent.diagnostics.DiagnosticsInterface;
import com.dortatix.mceiotraceagent.diagnostics.DiagnosticsResultBuilder;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class BatteryLevelTest extends TestLibraryActivity implements DiagnosticsInterface {
    private TextView header;
    private TextView mTextStatus;
    private ProgressBar spinner;

    /**
     * resultExtra is -1 until the check runs; extra is its rounded text, sent as "Extra" with pass
     * and fail results, and it stays empty if the timeout fires first.
     */
    private float resultExtra;
    private String extra = "";

    /**
     * Static, so every instance of this class shares them; they are replaced on each start and
     * shut down by cleanup.
     */
    private static ScheduledExecutorService startBatteryLevelCheck;
    private static ScheduledExecutorService timer;
    /**
     * Application context stored in onCreate and read by startBatteryLevel on the executor thread.
     */
    private static Context ctx;

    /**
     * Delay in seconds before the level check runs.
     */
    private final int m_timeToStartTesting = 3;

    /**
     * These defaults mirror the fallbacks used later: the 40-second timeout and the threshold of
     * 15.
     */
    public void InitTestDefaultParams() {
        super.InitTestDefaultParams();

        m_testTitleStr = getString(R.string.battery_level_header);
        m_testInsturcionsStr = getString(R.string.battery_level_instructions);

        m_testTimeout = 40;

        m_testParam1 = 15;
    }

    /**
     * Both lookups share one try, so JSON with testTitle but no testInstructions sets the header
     * and then falls back for the status text only if that text is empty.
     */
    public void OverrideTexts() {
        try {
            header.setText(m_jsonTestParams.getString("testTitle"));
            mTextStatus.setText(m_jsonTestParams.getString("testInstructions"));
        }
        catch (Exception e) {
            if(header.getText().equals("")){
                header.setText(m_testTitleStr);
            }
            if(mTextStatus.getText().equals("")){
                mTextStatus.setText(m_testInsturcionsStr);
            }
        }
    }

    /**
     * Converts the raw level to a percentage of scale, e.g. level 7 with scale 50 gives 14.0; if
     * either extra is missing it returns -1, which is below any non-negative threshold.
     */
    public float getBatteryLevel(Context context) {
        // A null receiver makes registerReceiver return the current sticky battery broadcast
        // without registering anything.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        if(level == -1 || scale == -1) {
            return -1;
        }

        float batteryPct = 100 * ((float)level / (float)scale);

        return batteryPct;
    }

    //Runnable Task
    private final Runnable testTimer = new MCERunnable (mThrowableHandler) {
        public void mce_run() {
            TestDone(false, true);
        }
    };

    /**
     * Runs once on the startBatteryLevelCheck thread, m_timeToStartTesting seconds after start.
     */
    private final Runnable startBatteryLevel = new MCERunnable(mThrowableHandler) {
        public void mce_run() {
            // attempt to get the current battery level
            resultExtra = getBatteryLevel(ctx);
            // Rounds to a whole percent, e.g. 14.0 becomes "14".
            extra = String.format("%.0f",resultExtra);

            float threshold = 15;

            try {
                // Any exception, such as a missing or non-numeric key, keeps the default of 15.
                threshold = m_jsonTestParams.getInt("testParam01");
            }
            catch (Exception e) {}

            // The comparison is inclusive, so a level exactly equal to the threshold passes; 14.0
            // against 15 fails.
            if(resultExtra >= threshold) {
                TestDone(true, false);
            }
            else {
                TestDone(false, false);
            }
        }
    };

    public void internalOnTestSkip() {
        cleanup();

        mDiagnosticsProxy.done((new DiagnosticsResultBuilder())
                .result(DiagnosticsResultBuilder.Results.SKIPPED)
                .reason(DiagnosticsResultBuilder.TEST_SKIPPED_REASON));

        finish();
    }

    public void internalOnTestCancel() {
        cleanup();

        mDiagnosticsProxy.done((new DiagnosticsResultBuilder())
                .result(DiagnosticsResultBuilder.Results.ABORTED)
                .reason(m_cancelMsg));

        finish();
    }

    /**
     * shutdownNow drops whichever of the two tasks is still pending, so the other cannot report a
     * second result; the null checks cover a skip or cancel that arrives before any start.
     */
    private void cleanup() {
        m_bIsOnPauseCalledAfterTestDone = true;

        if( (startBatteryLevelCheck != null) && (!startBatteryLevelCheck.isShutdown()) ) {
            startBatteryLevelCheck.shutdownNow();
        }

        if( (timer != null) && (!timer.isShutdown()) ) {
            timer.shutdownNow();
        }
    }

    /**
     * bTimeout only chooses the failure reason; a pass ignores it.
     */
    public void internalTestDone(boolean bResult, boolean bTimeout) {
        m_bIsOnPauseCalledAfterTestDone = true;

        cleanup();

        if (bResult) {
            //SUCCESSFUL
            mDiagnosticsProxy.done((new DiagnosticsResultBuilder())
                    .result(DiagnosticsResultBuilder.Results.PASS)
                    .reason(DiagnosticsResultBuilder.TEST_PASSED_REASON)
                    .safePut("Extra",extra));
        } else {
            //FAILED
            mDiagnosticsProxy.done((new DiagnosticsResultBuilder())
                    .result(DiagnosticsResultBuilder.Results.FAIL)
                    .reason(bTimeout ? DiagnosticsResultBuilder.TEST_TIMEOUT_REASON : DiagnosticsResultBuilder.TEST_FAILED_REASON)
                    .safePut("Extra",extra));
        }

        finish();
    }

    /**
     * Defaults must be set before the overrides, and the overrides before OverrideTexts and the
     * scheduling, because both read m_jsonTestParams.
     */
    public void internalOnTestStart(JSONObject jsonTestParams) {
        InitTestDefaultParams();

        OverrideTestDefaultParams(jsonTestParams);

        OverrideTexts();

        m_bIsOnPauseCalledAfterTestDone = false;
        resultExtra = -1;
        extra = "";

        load(spinner);

        // New executors are created on each start because executors shut down by an earlier
        // cleanup cannot accept tasks.
        startBatteryLevelCheck = Executors.newSingleThreadScheduledExecutor();
        timer = Executors.newSingleThreadScheduledExecutor();

        //Schedule Start of Battery Level in 3 Seconds
        try {
            startBatteryLevelCheck.schedule(startBatteryLevel, m_timeToStartTesting, TimeUnit.SECONDS);
            timer.schedule(testTimer,m_jsonTestParams.getInt("timeout"),TimeUnit.SECONDS); //failed on timeout
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[BatteryLevelTest] (internalOnTestStart) Exception: " + e));
            timer.schedule(testTimer,40,TimeUnit.SECONDS); //failed on timeout
        }
    }

    //UI
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostics_generic_sec);

        header = (TextView) findViewById(R.id.generic_text_header_sec);
        mTextStatus = (TextView) findViewById(R.id.generic_text_instructions_sec);

        //prog bar
        spinner = (ProgressBar) findViewById(R.id.generic_progressBar_sec);
        spinner.getIndeterminateDrawable().setColorFilter(0xFFFFAC2B, PorterDuff.Mode.MULTIPLY);
        spinner.setVisibility(View.GONE);

        // A failure to load the icon is only logged; the rest of the screen is still set up.
        try{
            ImageView img = findViewById(R.id.generic_icon_sec);
            img.setImageDrawable(m_ResourceLoader.GetSVGResourceFromDevice("iconbattery.svg").getDrawable());
            img.setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);
        }
        catch (Exception e) {
            Log.e("mce", LogFormatter.format("[BatteryLevelTest] (onCreate) Exception: " + e));
        }

        // ctx and the views are all assigned before ready() is called.
        ctx = getApplicationContext();

        mDiagnosticsProxy.ready();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // m_cancelMsg is the reason that internalOnTestCancel sends with the ABORTED result.
        m_cancelMsg = "Back key pressed";
        onTestCancel();
    }

    public void onTestCancelBackKey() {
        m_cancelMsg = "Back key pressed";
        onTestCancel();
    }

    /**
     * The view argument is ignored; this always shows the spinner field.
     */
    public void load(View view) {
        spinner.setVisibility(View.VISIBLE);
    }
}
