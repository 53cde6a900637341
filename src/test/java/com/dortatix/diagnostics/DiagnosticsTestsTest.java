package com.dortatix.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Size;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/** Each family of diagnostics tests, run from the device service's start to the client's promise. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTestsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static JSONObject params(Object... keyValues) throws Exception {
        JSONObject params = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    @Test
    public void batteryLevelPassesAtTheThreshold() throws Exception {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 80));
        DiagnosticsRun run = new DiagnosticsRun();
        run.start("BATTERY_LEVEL_QUALIFICATION", params("testParam01", 50, "timeout", 20));
        assertEquals("pass:Test Success", DiagnosticsRun.outcome(run.result(15000)));
    }

    @Test
    public void touchScreenPassesOnceEveryCellIsTouched() throws Exception {
        DiagnosticsRun run = new DiagnosticsRun();
        Activity activity = run.start("DISPLAY_TOUCHSCREEN_INTERACTIVE", params("testParam01", 2, "testParam02", 1, "timeout", 20));
        View screen = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        float y = screen.getHeight() / 2f;
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, screen.getWidth() / 4f, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, screen.getWidth() / 4f, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, screen.getWidth() * 3 / 4f, y, 0));
        assertEquals("pass:Test Success", DiagnosticsRun.outcome(run.result(15000)));
    }

    @Test
    public void accelerometerPassesWhenShaken() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        DiagnosticsRun run = new DiagnosticsRun();
        run.start("SENSORS_ACCELEROMETER_INTERACTIVE", params("timeout", 20));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0f, 0f, 9.8f}).setTimestamp(1).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{12f, 0f, 9.8f}).setTimestamp(2).build());
        assertEquals("pass:Test Success", DiagnosticsRun.outcome(run.result(15000)));
    }

    @Test
    public void rearCameraPassesWithThePictureTheCameraAppReturns() throws Exception {
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ComponentName cameraApp = new ComponentName("org.example.camera", "org.example.camera.Capture");
        shadowOf(pm).addActivityIfNotPresent(cameraApp);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(cameraApp, capturing);
        DiagnosticsRun run = new DiagnosticsRun();
        Activity activity = run.start("CAMERA_REAR_CAMERA_INTERACTIVE", params("timeout", 20));
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)));
        assertEquals("pass:Test Success", DiagnosticsRun.outcome(run.result(15000)));
    }

    @Test
    public void headsetWithoutMicrophoneFails() throws Exception {
        app.sendStickyBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG)
                .putExtra("state", 1).putExtra("microphone", 0).putExtra("name", "earbuds"));
        DiagnosticsRun run = new DiagnosticsRun();
        run.start("AUDIO_HEADSET_INTERACTIVE", params("timeout", 20));
        assertEquals("fail:Test Failed", DiagnosticsRun.outcome(run.result(15000)));
    }

    @Test
    public void wifiDetectionPassesWhenNetworksAreFound() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, true);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Collections.singletonList(new ScanResult()));
        DiagnosticsRun run = new DiagnosticsRun();
        run.start("CONNECTIVITY_WIFI_NETWORK_DETECTION_QUALIFICATION", params("timeout", 20));
        assertEquals("pass:Test Success", DiagnosticsRun.outcome(run.result(15000)));
    }

    @Test
    public void physicalButtonsPassOnceEachKeyIsPressed() throws Exception {
        DiagnosticsRun run = new DiagnosticsRun();
        Activity activity = run.start("KEYPAD_PHYSICAL_BUTTONS_INTERACTIVE", params("timeout", 20));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals("pass:Test Success", DiagnosticsRun.outcome(run.result(15000)));
    }

    @Test
    public void askedUserAnswersThroughTheClient() throws Exception {
        DiagnosticsRun run = new DiagnosticsRun();
        run.start("KEYPAD_BACKLIGHT_INTERACTIVE", params("timeout", 20, "alertTimeout", 20));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The answer reaches the client, which sends it back through ANSWER_DIAGNOSTIC_TEST.
        JSONObject asked = run.nextProgress(15000);
        JSONObject answer = asked.getJSONObject("response").getJSONObject("answer");
        assertEquals("1", answer.getString("id"));
        run.answer(asked, answer);
        assertEquals("pass:Test Success", DiagnosticsRun.outcome(run.result(15000)));
    }

    @Test
    @Config(shadows = CameraDeviceOnCallerLooper.class)
    public void flashQuestionShowsCaptionsWithSpaces() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics rear = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(rear).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(rear).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(rear).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(640, 480)).build());
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", rear);
        DiagnosticsRun run = new DiagnosticsRun();
        run.start("CAMERA_FLASH_INTERACTIVE", params("testParam01", 1, "timeout", 20, "alertTimeout", 20,
                "passKey", "Flash is on", "failKey", "No light"));
        AlertDialog dialog = null;
        for (int i = 0; i < 1000 && dialog == null && !run.call.settled(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            Thread.sleep(10);
        }
        assertNotNull("no question", dialog);
        assertEquals("Flash is on", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JSONObject asked = run.nextProgress(15000);
        run.answer(asked, asked.getJSONObject("response").getJSONObject("answer"));
        assertEquals("pass:Test Success", DiagnosticsRun.outcome(run.result(15000)));
    }

    @Test
    public void askedTestGetsItsAnswerAfterAnotherTestEnds() throws Exception {
        DiagnosticsRun asking = new DiagnosticsRun();
        asking.start("KEYPAD_BACKLIGHT_INTERACTIVE", params("timeout", 20, "alertTimeout", 20));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 80));
        DiagnosticsRun other = new DiagnosticsRun();
        other.startBeside("BATTERY_LEVEL_QUALIFICATION", params("testParam01", 50, "timeout", 20));
        assertEquals("pass:Test Success", DiagnosticsRun.outcome(other.result(15000)));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JSONObject asked = asking.nextProgress(15000);
        asking.answer(asked, asked.getJSONObject("response").getJSONObject("answer"));
        assertEquals("pass:Test Success", DiagnosticsRun.outcome(asking.result(15000)));
    }

    @Test
    public void backKeyAbortsTheTest() throws Exception {
        DiagnosticsRun run = new DiagnosticsRun();
        Activity activity = run.start("DISPLAY_MULTITOUCH_INTERACTIVE", params("timeout", 20));
        activity.onBackPressed();
        assertEquals("aborted:Back key pressed", DiagnosticsRun.outcome(run.result(15000)));
    }

    @Test
    public void touchIdFailsWhenNoScreenCanEnrollAFingerprint() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        DiagnosticsRun run = new DiagnosticsRun();
        run.start("SENSORS_TOUCH_ID_INTERACTIVE", params("timeout", 20));
        // No enrolled fingerprint: the test offers setup, and the device has no setup screen.
        shadowOf(app).checkActivities(true);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("fail:Test Failed", DiagnosticsRun.outcome(run.result(15000)));
    }

    @Test
    public void pressureShowsTheClientsTexts() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(sensors).addSensor(barometer);
        DiagnosticsRun run = new DiagnosticsRun();
        Activity activity = run.start("SENSORS_PRESSURE_QUALIFICATION",
                params("testTitle", "Air check", "testInstructions", "Hold still", "timeout", 20));
        assertEquals("Air check", ((TextView) activity.findViewById(R.id.generic_text_header_sec)).getText().toString());
        assertEquals("Hold still", ((TextView) activity.findViewById(R.id.generic_text_instructions_sec)).getText().toString());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(barometer).setValues(new float[]{1013f}).setTimestamp(1).build());
        assertEquals("pass:Test Success", DiagnosticsRun.outcome(run.result(15000)));
    }

    @Test
    public void missingSensorAnswersCanceled() throws Exception {
        DiagnosticsRun run = new DiagnosticsRun();
        run.start("SENSORS_PROXIMITY_SENSOR_INTERACTIVE", params("timeout", 20));
        assertEquals("cancelled:Hardware isn't available", DiagnosticsRun.outcome(run.result(15000)));
    }
}
