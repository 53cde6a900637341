package com.lannotia.att.devicehelp.skripts;

import static com.lannotia.att.devicehelp.skripts.Skripts.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lannotia.smartcare.DhApp;
import com.lannotia.smartcare.PageWebView;
import com.lannotia.smartcare.sandra.ValetApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job: the battery family run by name (battery details, the toggles that drain it, the battery
 * services summary, terminating an app), on the battery and settings the device holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageWebView.class, ShadowHotspotWifiManager.class})
public class BatteryFamilyTest {

    private final DhApp dh = new DhApp();

    @After
    public void tearDown() {
        dh.stop();
    }

    @Test
    public void detailsTogglesAndServicesFollowTheDevice() throws Exception {
        dh.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 12).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312).putExtra(BatteryManager.EXTRA_PLUGGED, 0)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        ContentResolver settings = dh.app.getContentResolver();
        Settings.System.putInt(settings, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
        Settings.System.putInt(settings, Settings.System.ACCELEROMETER_ROTATION, 1);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 100);
        Settings.System.putInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 120000);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setAddress("02:00:00:00:00:00");
        dh.start();

        // 12 % and unplugged: low, not in power save
        JSONObject details = run(dh, "battery.GetBatteryDetails", "{}", 200);
        assertEquals(12, details.getInt("remaining"));
        assertEquals("Good", details.getString("health"));
        assertEquals(31.2, details.getDouble("temperatureInCelcius"), 0.01);
        assertEquals("Unplugged", details.getString("plugged"));
        assertEquals(20, details.getInt("status"));
        assertTrue(details.getBoolean("flag"));

        run(dh, "battery.EnableBluetooth", "{}", 200);
        assertTrue(bluetooth.isEnabled());
        assertEquals("On", run(dh, "battery.GetBluetoothState", "{}", 200).getString("state"));
        run(dh, "battery.DisableHapticFeedback", "{}", 200);
        assertEquals(0, Settings.System.getInt(settings, Settings.System.HAPTIC_FEEDBACK_ENABLED));
        run(dh, "battery.DisableAutoRotate", "{}", 200);
        assertFalse(run(dh, "battery.IsAutoRotateEnabled", "{}", 200).getBoolean("enabled"));
        run(dh, "battery.EnableAutoBrightness", "{}", 200);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));
        run(dh, "battery.SetScreenTimeout", "{\"value\":30000}", 200);
        run(dh, "battery.SetScreenBrightness", "{\"value\":50}", 200);
        JSONObject display = run(dh, "battery.GetDisplaySettings", "{}", 200);
        assertEquals(50, display.getInt("screenBrightness"));
        assertEquals(30000, display.getInt("screenTimeout"));

        JSONObject services = run(dh, "battery.GetBatteryServices", "{}", 200);
        assertTrue(services.getBoolean("isBlueToothStateEnabled"));
        assertFalse(services.getBoolean("isHapticFeedbackEnabled"));
        assertFalse(services.getBoolean("isAutoRotateEnabled"));
        assertFalse(services.getBoolean("isWifiAPEnabled"));
        ShadowHotspotWifiManager.apState = 13;
        assertTrue(run(dh, "battery.GetBatteryServices", "{}", 200).getBoolean("isWifiAPEnabled"));

        run(dh, "battery.TerminateApp", "{\"appName\":\"com.example.game\"}", 200);
        assertEquals("com.example.game", shadowOf(dh.app.getSystemService(ActivityManager.class)).getBackgroundPackage());
    }

    @Test
    public void predictedLifeAtHalfChargeIsGivenInMinutes() throws Exception {
        dh.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        dh.start();

        // no left time from the battery stats: the predicted life is used, half of the power
        // profile's 1000 mAh at its 0.6 mA draw, 3,000,000 s
        JSONObject details = run(dh, "battery.GetBatteryDetails", "{}", 200);
        assertEquals(50000, details.getInt("timeLeftTillNextDischargeInMinutes"));
    }

    @Test
    public void wifiApThatStaysOffIsReportedAsFailed() throws Exception {
        dh.start();

        // the hotspot stays disabled after the enable request
        run(dh, "battery.EnableWifiAP", "{}", 420);
    }

    @Test
    public void servicesSummaryAnswersWithOsDebugModeOn() throws Exception {
        TelephonyManager telephony = dh.app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setDeviceId("356938035643809");
        shadowOf(telephony).setSubscriberId("310150123456789");
        ContentResolver settings = dh.app.getContentResolver();
        Settings.System.putInt(settings, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
        Settings.System.putInt(settings, Settings.System.ACCELEROMETER_ROTATION, 1);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("02:00:00:00:00:00");
        dh.start();
        ValetApplication.getInstance().setOsDebugMode(true);

        // the summary asks the IQI service for its one alert
        run(dh, "battery.GetBatteryServicesV1", "{\"batteryfixId\":\"1.0\",\"alertId\":\"BatteryDrain\"}", 200);
    }
}
