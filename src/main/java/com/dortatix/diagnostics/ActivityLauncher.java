/*
 * Starts one diagnostic test screen per construction. The switch maps the given
 * DiagnosticsTestEnum value to an activity class and, for some tests, adds extras such as
 * cameraType, min and max, or secondMic. The code after the switch sets launch flags, adds the
 * session id and calls startActivity on the given context. An enum value with no case leaves the
 * default empty Intent, which still goes through the flag, extra and start steps. Any exception
 * from startActivity is caught and logged with the enum name.
 */
package com.dortatix.diagnostics;

import logging.LogFormatter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dortatix.diagnostics.AudioTests.EarphonesNew;
import com.dortatix.diagnostics.AudioTests.Earpiece;
import com.dortatix.diagnostics.AudioTests.HeadsetTest;
import com.dortatix.diagnostics.AudioTests.LoudSpeakerTest;
import com.dortatix.diagnostics.AudioTests.MicrophoneTest;
import com.dortatix.diagnostics.AudioTests.SpeechRecognition;
import com.dortatix.diagnostics.AudioTests.VibrationTest;
import com.dortatix.diagnostics.Battery.ACChargingTest;
import com.dortatix.diagnostics.Battery.BatteryDrainTestOD;
import com.dortatix.diagnostics.Battery.BatteryHealthTest;
import com.dortatix.diagnostics.Battery.BatteryLevelTest;
import com.dortatix.diagnostics.Battery.BatteryTempertureTest;
import com.dortatix.diagnostics.Battery.BatteryUsbCharging;
import com.dortatix.diagnostics.Battery.BatteryVoltageTest;
import com.dortatix.diagnostics.Battery.WirelessChargeTest;
import com.dortatix.diagnostics.Camera.CameraFlashTest2;
import com.dortatix.diagnostics.Camera.CameraPictureTest2;
import com.dortatix.diagnostics.Camera.CameraVideoTest2;
import com.dortatix.diagnostics.Camera.FaceDetectorTest2;
import com.dortatix.diagnostics.Connectivity.Baseband_Qualification;
import com.dortatix.diagnostics.Connectivity.BluetoothTest;
import com.dortatix.diagnostics.Connectivity.DataConnectivityTest;
import com.dortatix.diagnostics.Connectivity.GPS_STATUS;
import com.dortatix.diagnostics.Connectivity.NFCStatusActivity;
import com.dortatix.diagnostics.Connectivity.NFCTest;
import com.dortatix.diagnostics.Connectivity.SignalStrengthActivity;
import com.dortatix.diagnostics.Connectivity.WifiDetectionTest;
import com.dortatix.diagnostics.DisplayTests.DeadPixelTestActivity;
import com.dortatix.diagnostics.DisplayTests.DimmingTestActivity;
import com.dortatix.diagnostics.DisplayTests.Discoloration;
import com.dortatix.diagnostics.DisplayTests.GestureSwipeTestActivity;
import com.dortatix.diagnostics.DisplayTests.GhostScreenTestActivity;
import com.dortatix.diagnostics.DisplayTests.MultiTouch;
import com.dortatix.diagnostics.DisplayTests.TouchAccuracy;
import com.dortatix.diagnostics.DisplayTests.TouchScreenTestActivity;
import com.dortatix.diagnostics.DisplayTests.ZoomTestActivity;
import com.dortatix.diagnostics.General.CpuTest;
import com.dortatix.diagnostics.General.InstalledApplication;
import com.dortatix.diagnostics.General.UpTimeQualification;
import com.dortatix.diagnostics.KeyPadTests.KeypadBackLightTest;
import com.dortatix.diagnostics.KeyPadTests.KeypadPhysicalButtonsTest;
import com.dortatix.diagnostics.Sensors.AccelerometerTest;
import com.dortatix.diagnostics.Sensors.Gyroscope_Sensor;
import com.dortatix.diagnostics.Sensors.HumiditySensorTest;
import com.dortatix.diagnostics.Sensors.LightSensorTest;
import com.dortatix.diagnostics.Sensors.PressureSensorTest;
import com.dortatix.diagnostics.Sensors.ProximitySensorTest;
import com.dortatix.diagnostics.Sensors.TouchIDTest;
import com.dortatix.mceiotraceagent.diagnostics.DiagnosticsTestEnum;

public class ActivityLauncher {
    /**
     * Creating the object is what starts the test; no field or method is left to use afterwards.
     */
    public ActivityLauncher(int sessionId, DiagnosticsTestEnum testEnum, Context context) {
        // The default intent has no target component; each matched case below replaces it.
        Intent callingIntent = new Intent();
        // Logs a fixed message rather than the test name; the enum name is logged only if starting
        // fails.
        Log.e("mce", LogFormatter.format("Starting Test " + "ActivityLauncher"));
        // flag is cleared for the physical buttons test so it is not excluded from recents
        int flag = 1;
        // Each case builds an explicit intent against the application context, so the launch does
        // not depend on the caller being an Activity, which is why FLAG_ACTIVITY_NEW_TASK is set
        // below.
        switch (testEnum) {
            // Each display case maps to its own activity and adds no extras.
            case DISPLAY_DEAD_PIXELS_INTERACTIVE:
                callingIntent = new Intent(context.getApplicationContext(), DeadPixelTestActivity.class);
                break;
            case DISPLAY_SWIPE_GESTURE_INTERACTIVE:
                callingIntent = new Intent(context.getApplicationContext(), GestureSwipeTestActivity.class);
                break;
            case DISPLAY_ZOOM_GESTURE_INTERACTIVE:
                callingIntent = new Intent(context.getApplicationContext(), ZoomTestActivity.class);
                break;
            case DISPLAY_TOUCHSCREEN_INTERACTIVE:
                callingIntent = new Intent(context.getApplicationContext(), TouchScreenTestActivity.class);
                break;
            case DISPLAY_SCREEN_DIMMING_INTERACTIVE:
                callingIntent = new Intent(context.getApplicationContext(), DimmingTestActivity.class);
                break;
            // The keypad backlight case uses no extras; the physical buttons case further down is
            // the one that changes the flag.
            case KEYPAD_BACKLIGHT_INTERACTIVE:
                callingIntent = new Intent(context.getApplicationContext(), KeypadBackLightTest.class);
                break;
            // Each audio case maps to a distinct activity, except the two microphone cases, which
            // share MicrophoneTest.
            case AUDIO_VIBRATION_INTERACTIVE:
                callingIntent = new Intent(context.getApplicationContext(), VibrationTest.class);
                break;
            case AUDIO_LOUDSPEAKER_INTERACTIVE:
                callingIntent = new Intent(context.getApplicationContext(), LoudSpeakerTest.class);
                break;
            case AUDIO_HEADSET_INTERACTIVE:
                callingIntent = new Intent(context.getApplicationContext(), HeadsetTest.class);
                break;
            // The first microphone case sets no secondMic extra, so MicrophoneTest sees that key
            // absent rather than false.
            case AUDIO_MICROPHONE_1_INTERACTIVE:
                callingIntent = new Intent(context.getApplicationContext(), MicrophoneTest.class);
                break;
            // Same activity as the first microphone case, told apart only by secondMic set to
            // true.
            case AUDIO_MICROPHONE_2_INTERACTIVE:
                callingIntent = new Intent(context.getApplicationContext(), MicrophoneTest.class);
                callingIntent.putExtra("secondMic", true);
                break;
            case AUDIO_MICROPHONE_SPEECH_RECOGNITION_INTERACTIVE:
                callingIntent = new Intent(context.getApplicationContext(), SpeechRecognition.class);
                break;
            // CameraFlashTest2 serves both flash cases; cameraType is 1 here and 0 for the front
            // camera flash case.
            case CAMERA_FLASH_INTERACTIVE:
                callingIntent = new Intent(context.getApplicationContext(), CameraFlashTest2.class);
                callingIntent.putExtra("cameraType", 1);
                break;
            case CAMERA_FRONT_CAMERA_FLASH_INTERACTIVE:
                callingIntent = new Intent(context.getApplicationContext(), CameraFlashTest2.class);
                callingIntent.putExtra("cameraType", 0);
                break;
            // CameraPictureTest2 serves the front and rear picture cases, with cameraType 1 for
            // front and 0 for rear.
            case CAMERA_FRONT_CAMERA_INTERACTIVE:
                callingIntent = new Intent(context.getApplicationContext(), CameraPictureTest2.class);
                callingIntent.putExtra("cameraType", 1);
                break;
            case CAMERA_REAR_CAMERA_INTERACTIVE:
                callingIntent = new Intent(context.getApplicationContext(), CameraPictureTest2.class);
                callingIntent.putExtra("cameraType", 0);
                break;
            case CONNECTIVITY_BLUETOOTH_QUALIFICATION:
                callingIntent = new Intent(context.getApplicationContext(), BluetoothTest.class);
                break;
            // The AC, USB and wireless charging cases and the battery level, temperature, voltage
            // and health cases each map to their own activity without extras.
            case BATTERY_AC_CHARGING_INTERACTIVE:
                callingIntent = new Intent(context.getApplicationContext(), ACChargingTest.class);
                break;
            // The light and proximity sensor activities receive no extras.
            case SENSORS_LIGHT_SENSOR_INTERACTIVE:
                callingIntent = new Intent(context.getApplicationContext(), LightSensorTest.class);
                break;
            case SENSORS_PROXIMITY_SENSOR_INTERACTIVE:
                callingIntent = new Intent(context.getApplicationContext(), ProximitySensorTest.class);
                break;
            case CONNECTIVITY_WIFI_NETWORK_DETECTION_QUALIFICATION:
                callingIntent = new Intent(context.getApplicationContext(), WifiDetectionTest.class);
                break;
            // The CPU overload, up time and installed apps qualifications start their activities
            // with only sessionId added.
            case GENERAL_CPU_OVERLOAD_QUALIFICATION:
                callingIntent = new Intent(context.getApplicationContext(), CpuTest.class);
                break;
            // The pressure test receives int extras min 1000 and max 1040, passed as given.
            case SENSORS_PRESSURE_QUALIFICATION:
                callingIntent = new Intent(context.getApplicationContext(), PressureSensorTest.class);
                callingIntent.putExtra("min", 1000);
                callingIntent.putExtra("max", 1040);
                break;
            // The humidity test qualification passes int bounds min 20 and max 80.
            case SENSORS_HUMIDITY_TEST_QUALIFICATION:
                callingIntent = new Intent(context.getApplicationContext(), HumiditySensorTest.class);
                callingIntent.putExtra("min", 20);
                callingIntent.putExtra("max", 80);
                break;
            // Same activity as the case above but with no min or max extras, so HumiditySensorTest
            // gets neither key.
            case SENSORS_HUMIDITY_SENSOR_QUALIFICATION:
                callingIntent = new Intent(context.getApplicationContext(), HumiditySensorTest.class);
                break;
            case BATTERY_LEVEL_QUALIFICATION:
                callingIntent = new Intent(context.getApplicationContext(), BatteryLevelTest.class);
                break;
            case BATTERY_TEMPERATURE_QUALIFICATION:
                callingIntent = new Intent(context.getApplicationContext(), BatteryTempertureTest.class);
                break;
            case BATTERY_VOLTAGE_QUALIFICATION:
                callingIntent = new Intent(context.getApplicationContext(), BatteryVoltageTest.class);
                break;
            // The enum constant name is used exactly as declared in DiagnosticsTestEnum.
            case CONNECTIVIYT_NFC_STATUS_QUALIFICATION:
                callingIntent = new Intent(context.getApplicationContext(), NFCStatusActivity.class);
                break;
            case CONNECTIVITY_SIGNAL_STRENGTH_QUALIFICATION:
                callingIntent = new Intent(context.getApplicationContext(), SignalStrengthActivity.class);
                break;
            // The earphones case uses EarphonesNew, a class separate from the HeadsetTest used by
            // the headset case.
            case AUDIO_EARPHONES_INTERACTIVE:
                callingIntent = new Intent(context.getApplicationContext(), EarphonesNew.class);
                break;
            case GENERAL_UP_TIME_QUALIFICATION:
                callingIntent = new Intent(context.getApplicationContext(), UpTimeQualification.class);
                break;
            case BATTERY_USB_CHARGING_INTERACTIVE:
                callingIntent = new Intent(context.getApplicationContext(), BatteryUsbCharging.class);
                break;
            case SENSORS_ACCELEROMETER_INTERACTIVE:
                callingIntent = new Intent(context.getApplicationContext(), AccelerometerTest.class);
                break;
            // CameraVideoTest2 uses cameraType 0 for rear video and 1 for front video, the same
            // values as the picture cases.
            case CAMERA_REAR_CAMERA_VIDEO_INTERACTIVE:
                callingIntent = new Intent(context.getApplicationContext(), CameraVideoTest2.class);
                callingIntent.putExtra("cameraType", 0);
                break;
            case CAMERA_FRONT_CAMERA_VIDEO_INTERACTIVE:
                callingIntent = new Intent(context.getApplicationContext(), CameraVideoTest2.class);
                callingIntent.putExtra("cameraType", 1);
                break;
            case CONNECTIVITY_DATA_CONNECTIVITY_QUALIFICATION:
                callingIntent = new Intent(context.getApplicationContext(), DataConnectivityTest.class);
                break;
            case SENSORS_GYROSCOPE_INTERACTIVE:
                callingIntent = new Intent(context.getApplicationContext(), Gyroscope_Sensor.class);
                break;
            case GENERAL_USER_INSTALLED_APPS_QUALIFICATION:
                callingIntent = new Intent(context.getApplicationContext(), InstalledApplication.class);
                break;
            case AUDIO_EARPIECE_INTERACTIVE:
                callingIntent = new Intent(context.getApplicationContext(), Earpiece.class);
                break;
            case DISPLAY_TOUCH_ACCURACY_INTERACTIVE:
                callingIntent = new Intent(context.getApplicationContext(), TouchAccuracy.class);
                break;
            case DISPLAY_MULTITOUCH_INTERACTIVE:
                callingIntent = new Intent(context.getApplicationContext(), MultiTouch.class);
                break;
            case DISPLAY_SCREEN_DISCOLORATION_INTERACTIVE:
                callingIntent = new Intent(context.getApplicationContext(), Discoloration.class);
                break;
            // The only case that sets flag to 0, so this activity is started without
            // FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS.
            case KEYPAD_PHYSICAL_BUTTONS_INTERACTIVE:
                callingIntent = new Intent(context.getApplicationContext(), KeypadPhysicalButtonsTest.class);
                flag = 0;
                break;
            case CONNECTIVITY_BASEBAND_QUALIFICATION:
                callingIntent = new Intent(context.getApplicationContext(), Baseband_Qualification.class);
                break;
            case CONNECTIVITY_GPS_SIGNAL_QUALIFICATION:
                callingIntent = new Intent(context.getApplicationContext(), GPS_STATUS.class);
                break;
            case DISPLAY_GHOST_SCREEN_INTERACTIVE:
                callingIntent = new Intent(context.getApplicationContext(), GhostScreenTestActivity.class);
                break;
            // The battery drain test is launched like the others, with no extras beyond sessionId.
            case BATTERY_DRAIN_TEST_QUALIFICATION_INTERACTIVE:
                callingIntent = new Intent(context.getApplicationContext(), BatteryDrainTestOD.class);
                break;
            // FaceDetectorTest2 serves both face detector cases; cameraType is 0 here and 1 for
            // the rear case below.
            case CAMERA_FRONT_FACE_DETECTOR:
                callingIntent = new Intent(context.getApplicationContext(), FaceDetectorTest2.class);
                callingIntent.putExtra("cameraType", 0);
                break;
            case CAMERA_REAR_FACE_DETECTOR:
                callingIntent = new Intent(context.getApplicationContext(), FaceDetectorTest2.class);
                callingIntent.putExtra("cameraType", 1);
                break;
            // NFC has two entries: this interactive test uses NFCTest, while the status
            // qualification uses NFCStatusActivity.
            case CONNECTIVITY_NFC_TEST_INTERACTIVE:
                callingIntent = new Intent(context.getApplicationContext(), NFCTest.class);
                break;
            case BATTERY_WIRELESS_CHARGING_INTERACTIVE:
                callingIntent = new Intent(context.getApplicationContext(), WirelessChargeTest.class);
                break;
            case SENSORS_TOUCH_ID_INTERACTIVE:
                callingIntent = new Intent(context.getApplicationContext(), TouchIDTest.class);
                break;
            // This is the last case; enum values not listed in the switch keep the default intent.
            case BATTERY_HEALTH_QUALIFICATION:
                callingIntent = new Intent(context.getApplicationContext(), BatteryHealthTest.class);
                break;
        }
        // setFlags replaces any flags already on the intent. Both sets share
        // FLAG_ACTIVITY_NEW_TASK, FLAG_ACTIVITY_CLEAR_TOP and FLAG_ACTIVITY_NO_ANIMATION; the
        // nonzero branch adds FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS.
        if (flag != 0)
            callingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        else
            callingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Added after the switch so every path, including an unmatched enum value, carries the int
        // sessionId extra.
        callingIntent.putExtra("sessionId", sessionId);
        // A failure to start is logged with the enum name instead of propagating out of the
        // constructor.
        try {
            context.startActivity(callingIntent);
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[ActivityLauncher] testEnum: " +
                testEnum.name() + " Exception: " + e));
        }
    }
}
