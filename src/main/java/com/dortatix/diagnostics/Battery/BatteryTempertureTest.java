/*
 * Runs a battery-temperature pass/fail diagnostic inside a test activity. internalOnTestStart
 * loads the defaults, applies the JSON overrides and texts, and shows the spinner. It then
 * schedules a one-shot temperature check after 1 second and a timeout after the configured number
 * of seconds (40 if that value cannot be read), each on its own single-thread executor. The check
 * passes when the temperature in degrees is at or below testParam01 (30 by default); the timeout
 * reports a timed-out failure. Finishing, skipping and cancelling each shut both executors down,
 * send one result to mDiagnosticsProxy and finish the activity.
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

public class BatteryTempertureTest extends TestLibraryActivity implements DiagnosticsInterface {
    private TextView header;
    private TextView mTextStatus;
    private ProgressBar spinner;

    /**
     * resultExtra holds the measured temperature in degrees; extra is its rounded text, attached
     * as "Extra" to pass and fail results.
     */
    private float resultExtra;
    private String extra = "";

    /**
     * Static executors shared by every instance; each start replaces them and cleanup shuts them
     * down.
     */
    private static ScheduledExecutorService startBatteryTempertureCheck;
    private static ScheduledExecutorService timer;
    /**
     * Set in onCreate and read by startBatteryTemp from the executor thread.
     */
    private static Context ctx;

    /**
     * Delay in seconds before the temperature check.
     */
    private final int m_timeToStartTesting = 1;

    /**
     * The timeout of 40 and parameter of 30 match the fallbacks used in internalOnTestStart and
     * startBatteryTemp.
     */
    public void InitTestDefaultParams() {
        super.InitTestDefaultParams();

        m_testTitleStr = getString(R.string.battery_temperature_header);
        m_testInsturcionsStr = getString(R.string.battery_temperature_instructions);

        m_testTimeout = 40;
        m_testParam1 = 30;
    }

    /**
     * One try covers both keys, so when testInstructions is missing but testTitle is present, the
     * header keeps the JSON title and only an empty status text gets the default.
     */
    public void OverrideTexts() {
        try{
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
     * The battery broadcast reports temperature in tenths of a degree Celsius, so a raw value of
     * 312 returns 31.2.
     */
    public float getBatteryTemp(Context context) {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int temp = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);

        return (float)temp / 10;
    }

    //Runnable Task
    private final Runnable testTimer = new MCERunnable (mThrowableHandler) {
        public void mce_run() {
            TestDone(false, true);
        }
    };

    /**
     * Executes once on the startBatteryTempertureCheck thread, one second after start.
     */
    private final Runnable startBatteryTemp = new MCERunnable(mThrowableHandler) {
        public void mce_run() {
            // attempt to get the current battery temp
            resultExtra = getBatteryTemp(ctx);
            // 31.2 is formatted as "31".
            extra = String.format("%.0f",resultExtra);

            float threshold = 30;

            try {
                // A missing or non-numeric testParam01 leaves the threshold at 30.
                threshold = m_jsonTestParams.getInt("testParam01");
            }
            catch (Exception e) {}

            // Lower is better here: 30.0 passes against 30, while 31.2 fails even though its text
            // reads "31".
            if(resultExtra <= threshold) {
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
     * Shutting both executors down with shutdownNow discards the task that has not yet run, so
     * only one result is reported; the null checks allow a skip or cancel before the first start.
     */
    private void cleanup() {
        m_bIsOnPauseCalledAfterTestDone = true;

        if( (startBatteryTempertureCheck != null) && (!startBatteryTempertureCheck.isShutdown()) ) {
            startBatteryTempertureCheck.shutdownNow();
        }

        if( (timer != null) && (!timer.isShutdown()) ) {
            timer.shutdownNow();
        }
    }

    /**
     * On failure, bTimeout decides between the timeout and failed reasons.
     */
    public void internalTestDone(boolean bResult, boolean bTimeout) {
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
     * The order matters: defaults, then JSON overrides, then texts and scheduling, which read the
     * merged m_jsonTestParams.
     */
    public void internalOnTestStart(JSONObject jsonTestParams) {
        InitTestDefaultParams();

        OverrideTestDefaultParams(jsonTestParams);

        OverrideTexts();

        load(spinner);
        resultExtra = -1;

        // Fresh executors are needed because a previous cleanup leaves the old ones shut down.
        startBatteryTempertureCheck = Executors.newSingleThreadScheduledExecutor();
        timer = Executors.newSingleThreadScheduledExecutor();

        //Schedule Start of Battery Temperature check in 1 Second
        try {
            startBatteryTempertureCheck.schedule(startBatteryTemp,m_timeToStartTesting,TimeUnit.SECONDS);
            timer.schedule(testTimer,m_jsonTestParams.getInt("timeout"),TimeUnit.SECONDS); //failed on timeout
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[BatteryTempertureTest] (internalOnTestStart) failed to start time and check temperature Exception " + e));
            timer.schedule(testTimer,40,TimeUnit.SECONDS); //failed on timeout
        }
    }

    //UI

    /**
     * attempt to draw the view
     */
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

        // An icon that fails to load is logged and the screen continues without it.
        try{
            ImageView img = findViewById(R.id.generic_icon_sec);
            img.setImageDrawable(m_ResourceLoader.GetSVGResourceFromDevice("iconbattery.svg").getDrawable());
            img.setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);
        }
        catch (Exception e) {
            Log.e("mce", LogFormatter.format("[BatteryTemperatureTest] (onCreate) Exception " + e));
        }

        // ctx is stored before ready(), alongside the views found above.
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
        // This text becomes the ABORTED reason in internalOnTestCancel.
        m_cancelMsg = "Back key pressed";
        onTestCancel();
    }

    public void onTestCancelBackKey() {
        m_cancelMsg = "Back key pressed";
        onTestCancel();
    }

    /**
     * The parameter is unused; the spinner field is always the one shown.
     */
    public void load(View view) {
        spinner.setVisibility(View.VISIBLE);
    }
}
