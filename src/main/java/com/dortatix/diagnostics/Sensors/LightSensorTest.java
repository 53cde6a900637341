/*
 * Runs an Android light-sensor diagnostic. On test start it reads its parameters, registers a
 * light-sensor listener, lowers screen brightness and shows a progress dialog while baseline
 * readings are collected. The first readings become a baseline, either up to eleven or whatever
 * has arrived when a 5-second watchdog fires. Later readings are taken as a percentage of that
 * baseline, and each large drop followed by a large rise counts as one cover/uncover cycle,
 * flipping the background color. Reaching the required number of cycles passes the test; the
 * overall timer or a silent sensor fails it. The done, cancel, skip and hardware-missing handlers
 * all call cleanup before reporting to the diagnostics proxy and finishing.
 */
package com.dortatix.diagnostics.Sensors;

import logging.LogFormatter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortatix.diagnostics.MCERunnable;
import com.dortatix.diagnostics.R;
import com.dortatix.diagnostics.SensorLibraryActivity;
import com.dortatix.diagnostics.TestLibraryActivity;
import com.dortatix.diagnostics.libraries.Screen;
import com.dortatix.mceiotraceagent.diagnostics.DiagnosticsInterface;
import com.dortatix.mceiotraceagent.diagnostics.DiagnosticsResultBuilder;

import svg.SvgResource;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import compat.PermissionChecker;

/**
 * mSensor, mSensorManager and mDiagnosticsProxy are inherited, not declared here; the class
 * supplies the test lifecycle callbacks the framework drives.
 */
public class LightSensorTest extends SensorLibraryActivity implements DiagnosticsInterface {

    private TextView header;
    private TextView mTextStatus;
    private RelativeLayout container;

    /**
     * True while waiting for the sensor to be covered, false while covered and waiting for it to
     * be uncovered; onCreate starts it at true, so the first drop counts as a cover.
     */
    private boolean isGap = false;
    /**
     * Previous reading as a percentage of the baseline, updated on every event after the baseline
     * exists; starts at 0.
     */
    private double lastPercent;
    /**
     * Percentage recorded at the last cover or uncover transition; it catches gradual changes that
     * never jump 50% between two consecutive events.
     */
    private double lastPercentToCompare;

    /**
     * Completed cover-then-uncover cycles; it is incremented only on the uncover edge.
     */
    private int mIlluminaceCount;

    private String progressBarText;
    private ProgressDialog dialog;
    // 51 is the reduced level, so nothing is reverted until the real brightness has been read
    private int currentBrightness = 51;
    private int currentBrightnessState;

    /**
     * Required cycle count, taken from testParam04 or 3 when absent.
     */
    private int mMaxCoverLightSensorTimes;
    /**
     * Color string shown while the sensor is covered, taken from testParam01 or "#CCCCCC".
     */
    private String BackgroundColor;
    /**
     * Model substrings for devices whose sensor sits at the bottom; it stays null if the start
     * JSON has no such array.
     */
    private String[] bottomLightSensorDevices;

    /**
     * Guard so the pass result is reported once even though sensor events keep arriving; it is set
     * at test start and cleared when the pass fires.
     */
    private boolean bDidntDisplayMsg;

    // timeout until sensor didnt get any data
    private static ScheduledExecutorService sensorNotResponding;
    /**
     * Both executors are static and single-threaded; cleanup shuts them down and nulls them.
     */
    private static ScheduledExecutorService testTimerRunnable;
    /**
     * Volatile because it is written by sensor callbacks and read by the watchdog task.
     */
    private volatile boolean isSensorResponding = false;
    private boolean isTestCanceled = false; // true if the test is being canceled because the hardware isn't available

    /**
     * Baseline samples; the lock is shared between sensor callbacks and the watchdog.
     */
    private final ArrayList<Float> defaultValuesArr = new ArrayList<>();
    /**
     * Runs once, 5 seconds after start. With no event yet it fails the test with the cancel
     * message. Otherwise, if fewer than 10 samples arrived, it stops collection and builds the
     * baseline from them. For example, samples 100, 120, 0 and 80 give (100+120+80)/3 = 100.
     */
    private final Runnable sensorNotRespondingRunnable = new MCERunnable(SensorLibraryActivity.mThrowableHandler) {
        @Override
        public void mce_run() {
            if (!isSensorResponding)
            {
                TestLibraryActivity.m_cancelMsg = "Sensor isn't responding";
                internalTestDone(false, false);
            }
            // too few samples collected so far: compute the average from what was received
            synchronized (defaultValuesArr) {
            if (defaultValuesArr.size() < 10) {
                timerReached = true;
                averageValue = getAverage(defaultValuesArr);
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                Log.e("mce", LogFormatter.format("[LightSensorTest] collected averageValue: " + averageValue));

            }
            }
        }
    };

    /**
     * Fires after the configured total timeout and reports a timeout failure.
     */
    private final Runnable testTimer = new MCERunnable(mThrowableHandler) {
        @Override
        public void mce_run()
        {
            internalTestDone(false, true);
        }
    };

    /**
     * -1 marks that no baseline has been computed; getAverage also returns -1 when no sample is
     * positive.
     */
    private volatile float averageValue = -1.0f;
    /**
     * Once set, onSensorChanged stops adding samples and goes straight to detection.
     */
    private volatile boolean timerReached = false;

    /**
     * Returns "" for null or empty input and uppercases only the first character, so "abc def"
     * becomes "Abc def".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Avoids repeating the maker when the model string already begins with it. With manufacturer
     * "abc", model "abc 5" gives "Abc 5" and model "Z5" gives "Abc Z5".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * The dialog cannot be dismissed by the user; it closes only when the baseline is ready or in
     * cleanup. If it cannot be shown, dialog is left null and every later dismiss checks for that.
     */
    private void initTestDialog() {
        try {
            dialog = new ProgressDialog(this, R.style.AlertDialogCustom);
            dialog.setCancelable(false);
            dialog.setMessage(progressBarText);
            dialog.show();
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[LightSensorTest] (initTestDialog) Exception " + e));
            dialog = null;
        }
    }

    /**
     * Only positive readings count. For example, [0, 40, 60] averages to 50. An empty list or one
     * with no positive value returns -1.
     */
    private float getAverage(ArrayList<Float> valuesArr) {
        int count = 0;
        float sum = 0.0f;
        for (float t : valuesArr) {// sum all positive values
            if (t > 0) {
                sum += t;
                count++;
            }
        }
        if (count > 0) {
            sum /= count;// avr
        }
        return sum > 0 ? sum : -1.0f;
    }

    /**
     * An unparsable color string throws inside parseColor; the exception is logged and the
     * background stays as it was.
     */
    private void changeBackgroundColorIndication() {
        try {
            container.setBackgroundColor(Color.parseColor(BackgroundColor));
            getWindow().getDecorView().setBackgroundColor(Color.parseColor(BackgroundColor));
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[LightSensorTest] (ChangeBackgroundColorIndication) Exception " + e));
        }
    }

    /**
     * Restores white on both the container and the window's decor view.
     */
    private void changeBackgroundColorBackIndication() {
        try {
            int backColor = Color.parseColor("#ffffff");
            container.setBackgroundColor(backColor);
            getWindow().getDecorView().setBackgroundColor(backColor);
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[LightSensorTest] (ChangeBackgroundColorBackIndication) Exception " + e));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        super.onAccuracyChanged(sensor, accuracy);
    }

    /**
     * Matches case-insensitively by substring. For example, an entry "x-10" matches model "X-10b".
     * A null or empty list gives false.
     */
    private boolean isSensorInBottom(String[] devicesArr) {
        boolean res = false;
        String currDevice = Build.MODEL.toLowerCase();
        if (devicesArr != null && devicesArr.length > 0) {
            for (String device : devicesArr) {
                if (currDevice.contains(device.toLowerCase())) {
                    res = true;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Events first fill the baseline list, while it holds at most 10 samples and the watchdog has
     * not fired, so up to 11 samples are taken. After that each reading drives cover/uncover
     * detection.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        super.onSensorChanged(event);
        isSensorResponding = true;
        if (defaultValuesArr.size() <= 10 && !timerReached) {
            synchronized (defaultValuesArr) {
                defaultValuesArr.add(event.values[0]);
            }
        } else {
            // The first event after collection computes the baseline here, unless the watchdog
            // already did.
            if (averageValue == -1.0f) {
                averageValue = getAverage(defaultValuesArr);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            /**
             * "double" percent and lastPercent are updated on every sensor change while
             * lastPercentToCompare only on input (cover/uncover)
             */
            double percent = event.values[0] * 100.0f / averageValue;
            // Relative change against the previous reading. With baseline 200, a reading of 50
            // gives percent 25; if lastPercent was 100, diffToLast = (25-100)*100/25 = -300, which
            // counts as a drop. A reading of 0 makes this negative infinity, still a drop when
            // lastPercent is positive.
            double diffToLast = (percent - lastPercent) * 100 / percent;

            // Cover edge: a sharp drop, or more than 50 points below the last transition. It only
            // acts while waiting for a cover.
            if (diffToLast < -50 || lastPercentToCompare - percent > 50) {
                if (isGap) {
                    changeBackgroundColorIndication();
                    lastPercentToCompare = percent;
                    isGap = false;
                }
            } else {
                // Uncover edge, for example going from 25 to 100 gives diffToLast 75. The cycle is
                // counted here, so a cover without an uncover never counts.
                if (diffToLast > 50 || lastPercentToCompare - percent < -50) {
                    if (!isGap) {
                        changeBackgroundColorBackIndication();
                        lastPercentToCompare = percent;
                        mIlluminaceCount++;
                        isGap = true;
                    }
                }
            }

            // Checked on every post-baseline event; bDidntDisplayMsg keeps a pass from being
            // reported twice.
            if ((mIlluminaceCount >= mMaxCoverLightSensorTimes) && bDidntDisplayMsg) {
                changeBackgroundColorBackIndication();
                bDidntDisplayMsg = false;
                internalTestDone(true, false);
            }

            lastPercent = percent;

        }

    }

    /**
     * Both menu handlers report the event as handled without adding or acting on any item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Binds the generic diagnostics layout, sizes the cover image and loads the SVG icons. A
     * failure while loading images is logged and does not stop setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostics_generic);

        header = (TextView) findViewById(R.id.generic_text_header);
        isGap = true;
        mTextStatus = (TextView) findViewById(R.id.generic_text_instructions);
        container = (RelativeLayout) findViewById(R.id.generic_relative_header);

        // For example, a 1080-px-wide screen gives a 648-px square cover image.
        float sensorScreenSize = (float)(Screen.getScreenWidth(this) * 0.6);
        try {
            ImageView iconSensors = (ImageView) findViewById(R.id.generic_icon);
            ImageView coverSensors = (ImageView) findViewById(R.id.generic_image_full);
            ViewGroup.LayoutParams coverParams = coverSensors.getLayoutParams();

            coverParams.width = (int) sensorScreenSize;
            coverParams.height = (int) sensorScreenSize;
            coverSensors.setLayoutParams(coverParams);

            SvgResource svgITouch = TestLibraryActivity.m_ResourceLoader.GetSVGResourceFromDevice("iconsensors.svg");
            SvgResource svgITouchVector = TestLibraryActivity.m_ResourceLoader.GetSVGResourceFromDevice("sensorcover.svg");

            iconSensors.setImageDrawable(svgITouch.getDrawable());
            coverSensors.setImageDrawable(svgITouchVector.getDrawable());

            // render the SVG drawables in software
            iconSensors.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            coverSensors.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch (Exception ex) {
            Log.e("mce", LogFormatter.format("[LightSensorTest] (onCreate) Exception: " + ex));
        }
        // Called last, after every view is looked up, because the text and color methods use those
        // views.
        mDiagnosticsProxy.ready();
    }

    @Override
    public void onBackPressed() {
        // Set before cancelling so the cancel reason carries this message.
        TestLibraryActivity.m_cancelMsg = "Back key pressed";
        onTestCancel();

    }

    /**
     * Fallback values; the color "#CCCCCC", 3 cycles and timeout 20 match the fallbacks
     * internalOnTestStart uses when the JSON lookups fail.
     */
    @Override
    public void InitTestDefaultParams() {
        super.InitTestDefaultParams();

        m_testTitleStr = getString(R.string.light_sensor_test_header);
        m_testInsturcionsStr = getString(R.string.light_sensor_test_instructions);
        m_testAskTitle = getString(R.string.light_sensor_test_askHeader);
        m_testDescriptionStr = getString(R.string.light_sensor_test_description);
        m_testTimeout = 20;
        m_testParam2 = 10000;
        m_testParam1 =  "#CCCCCC";
        m_testParam3 = 20;
        m_testParam4 = 3;
        m_testParam5 = 35;
    }

    /**
     * Title and instructions come from the global test params. Bottom-sensor devices take their
     * instructions from the passed JSON instead. If any lookup throws, only views still showing
     * empty text get the defaults.
     */
    public void OverrideTexts(JSONObject userdefprop, boolean isInBottom) {
        try {
            header.setText(TestLibraryActivity.m_jsonTestParams.getString("testTitle"));
            mTextStatus.setText(TestLibraryActivity.m_jsonTestParams.getString("testInstructions"));
            if (isInBottom) {
                mTextStatus.setText(userdefprop.getString("bottomSensorTestInstructions"));
            }
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[LightSensorTest] (OverrideTexts) Exception " + e));
            if (header.getText().equals("")) {
                header.setText(m_testTitleStr);
            }
            if (mTextStatus.getText().equals("")) {
                mTextStatus.setText(m_testInsturcionsStr);
            }
        }

    }

    /*
     * JSONObject json: responsible to hold all test arguments
     */
    @Override
    public void internalOnTestStart(JSONObject json) {
        // Defaults must be set first so that the JSON overrides replace them.
        InitTestDefaultParams();
        OverrideTestDefaultParams(json);

        // Cleared so pause handling knows the test is running; cleanup sets it back to true.
        TestLibraryActivity.m_bIsOnPauseCalledAfterTestDone = false;
        bDidntDisplayMsg = true;

        try {
            // A missing array throws, the exception is logged, and the bottom-sensor check then
            // sees null and returns false.
            JSONArray jsonArray = json.getJSONArray("bottomLightSensorDevices");

            bottomLightSensorDevices = new String[jsonArray.length()];
            for (int j = 0; j < jsonArray.length(); j++) {
                bottomLightSensorDevices[j] = jsonArray.getString(j);
            }
        } catch (JSONException e) {
            Log.e("mce", LogFormatter.format("[LightSensorTest] (internalOnTestStart) Failed to get bottomLightSensorDevices " + e));
        }

        OverrideTexts(json, isSensorInBottom(bottomLightSensorDevices));

        try {
            BackgroundColor = TestLibraryActivity.m_jsonTestParams.getString("testParam01");
        } catch (Exception e2) {
            BackgroundColor =  "#CCCCCC";
        }

        try {
            mMaxCoverLightSensorTimes = TestLibraryActivity.m_jsonTestParams.getInt("testParam04");
        } catch (Exception e1) {
            mMaxCoverLightSensorTimes = 3;

        }
        try {
            progressBarText = json.getString("progressBarText");
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[LightSensorTest] (internalOnTestStart) failed to get progressBarText Exception: " + e));
            progressBarText = getString(R.string.light_sensor_test_progress_bar_text);
        }

        try {

            // A negative sensor number aborts with "Wrong parameters" and finishes without
            // starting any timer.
            int sensor_num = SensorLibraryActivity.getSensorNum("LIGHT");
            if (sensor_num > -1) {
                mSensor = mSensorManager.getDefaultSensor(sensor_num);
                // No light sensor on this device: the result is CANCELED rather than a failure,
                // via isTestCanceled.
                if (mSensor == null) {
                    // The hardware doesn't exist on this model.. cancel the test
                    Log.e("mce", LogFormatter.format("[LightSensorTest] called test cancelled"));
                    isTestCanceled = true;
                    TestLibraryActivity.m_cancelMsg = "Hardware isn't available";
                    internalOnTestCancel();
                    return;
                } else {
                    // The count is reset before registering, so a rerun starts from zero.
                    mIlluminaceCount = 0;
                    // Uses the fastest sampling rate only when the high-rate permission check
                    // passes.
                    int dataRate = SensorUtils.hasHighSamplingRatePermission(this) ? SensorManager.SENSOR_DELAY_FASTEST
                            : SensorManager.SENSOR_DELAY_NORMAL;
                    mSensorManager.registerListener(this, mSensor, dataRate);
                }
            } else {
                mDiagnosticsProxy.done(new DiagnosticsResultBuilder()
                        .result(DiagnosticsResultBuilder.Results.ABORTED)
                        .reason("Wrong parameters"));
                finish();
                return;
            }

            // Reached only with the listener registered. An exception anywhere in this block is
            // logged, and the timers below still start.
            reduceBrightnessLevel();
            initTestDialog();


        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[LightSensorTest] (internalOnTestStart) Exception " + e));
        }

        int totalTimeout;
        try {
            // optInt falls back to 20 when "timeout" is missing.
            totalTimeout = TestLibraryActivity.m_jsonTestParams.optInt("timeout", 20);  // m_testTimeout param value "20" if missing from json.
        }
        catch (Exception e) {
            totalTimeout = 20;
        }

        // No-data watchdog; see sensorNotRespondingRunnable.
        sensorNotResponding = Executors.newSingleThreadScheduledExecutor();
        sensorNotResponding.schedule(sensorNotRespondingRunnable, 5L, TimeUnit.SECONDS);

        testTimerRunnable = Executors.newSingleThreadScheduledExecutor();
        testTimerRunnable.schedule(testTimer, totalTimeout, TimeUnit.SECONDS);
    }

    /**
     * Restores brightness, dismisses the dialog and stops both timers; shutdownNow also drops
     * timer tasks that have not run yet. Nulling the executors and the dialog lets a repeated
     * cleanup skip them.
     */
    private void cleanup() {
        TestLibraryActivity.m_bIsOnPauseCalledAfterTestDone = true;

        revertBrightnessChange();

        // removing dialog
        try {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[LightSensorTest] (cleanup) Exception: " + e));
        }

        if (sensorNotResponding != null) {
            sensorNotResponding.shutdownNow();
            sensorNotResponding = null;
        }

        if (testTimerRunnable != null) {
            testTimerRunnable.shutdownNow();
            testTimerRunnable = null;
        }
    }

    // end test with success\fail and timeout flag
    @Override
    public void internalTestDone(boolean success, boolean timeout) {
        cleanup();

        DiagnosticsResultBuilder resultBuilder = new DiagnosticsResultBuilder();
        if (success) {
            resultBuilder.result(DiagnosticsResultBuilder.Results.PASS);
            resultBuilder.reason(DiagnosticsResultBuilder.TEST_PASSED_REASON);
        }
        else {
            resultBuilder.result(DiagnosticsResultBuilder.Results.FAIL);
            resultBuilder.reason(timeout ? DiagnosticsResultBuilder.TEST_TIMEOUT_REASON :
                    (!isSensorResponding && TestLibraryActivity.m_cancelMsg.length() > 0) ?
                    TestLibraryActivity.m_cancelMsg : DiagnosticsResultBuilder.TEST_FAILED_REASON);
        }
        mDiagnosticsProxy.done(resultBuilder);
        finish();
    }

    @Override
    public void internalOnTestCancel() {
        cleanup();
        DiagnosticsResultBuilder.Results result = isTestCanceled ?
                DiagnosticsResultBuilder.Results.CANCELED :
                DiagnosticsResultBuilder.Results.ABORTED;
        DiagnosticsResultBuilder resultBuilder = new DiagnosticsResultBuilder()
                .result(result)
                .reason(TestLibraryActivity.m_cancelMsg);
        mDiagnosticsProxy.done(resultBuilder);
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
     * Always reports CANCELED with the hardware-missing reason, whatever state the test is in.
     */
    public void TestCancelled() {
        cleanup();
        TestLibraryActivity.m_bIsOnPauseCalledAfterTestDone = true;
        DiagnosticsResultBuilder resultBuilder = new DiagnosticsResultBuilder().result(DiagnosticsResultBuilder.Results.CANCELED)
                .reason("Hardware isn't available");
        mDiagnosticsProxy.done(resultBuilder);
        finish();
    }

    /**
     * The 51 sentinel means the saved brightness was never read, so it is not written back.
     * Without WRITE_SETTINGS the method returns before restoring the mode as well.
     */
    private void revertBrightnessChange() {
        // set screen to default brightness
        if (currentBrightness != 51) {
            boolean write_settings_permission = hasWritePermission(this);
            if (!write_settings_permission) {
                return;
            }

            try {
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, currentBrightness);
            } catch (Exception e) {
                Log.e("mce", LogFormatter.format("[LightSensorTest] (revertBrightnessChange) Exception: " + e));
            }
        }
        // The mode is restored only if it was not manual. The field's default 0 equals
        // SCREEN_BRIGHTNESS_MODE_MANUAL, so nothing is written before reduceBrightnessLevel has
        // read the mode.
        if (currentBrightnessState != Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
            try {
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                        currentBrightnessState);
            } catch (Exception e) {
                Log.e("mce", LogFormatter.format("[LightSensorTest] (revertBrightnessChange) Exception: " + e));
            }
        }
    }

    /**
     * Checks WRITE_SETTINGS through the compat checker; the brightness methods change no setting
     * without it.
     */
    private boolean hasWritePermission(Context mContext) {
        int result = PermissionChecker.checkPermission(mContext, "android.permission.WRITE_SETTINGS");
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The mode is saved before the permission check. Without permission nothing is changed and
     * currentBrightness stays 51, so revertBrightnessChange leaves the brightness value alone.
     */
    private void reduceBrightnessLevel() {
        try {
            currentBrightnessState = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE);

            boolean write_settings_permission = hasWritePermission(this);
            if (!write_settings_permission) {
                return;
            }
            // Switches to manual mode so that the fixed brightness written below is not adjusted
            // automatically.
            if (currentBrightnessState != Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
                try {
                    Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
                            Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                } catch (Exception e) {
                    Log.e("mce", LogFormatter.format("[LightSensorTest] (reduceBrightnessLevel) Exception1: " + e));
                }
            }

            // The user's brightness is saved before it is overwritten, so cleanup can put it back.
            currentBrightness = Settings.System.getInt(getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS);

            // Set new system brightness
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                    51);

            // The value is read back and applied to this window as well: 51/255 gives 0.2.
            int brightness = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);

            WindowManager.LayoutParams params = getWindow().getAttributes();

            params.screenBrightness = brightness / 255f;

            getWindow().setAttributes(params);

        } catch (Exception ex) {
            Log.e("mce", LogFormatter.format("[LightSensorTest] (reduceBrightnessLevel) Exception2: " + ex));
        }
    }

}
