package com.lannotia.sanskripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * Jobs: the battery, cpu, memory, display and audio families (sanskripts.sandy.*) run by name,
 * their answers read from the device state the system services hold; the device's OS info.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.lannotia.smartcare.PageWebView.class)
public class DeviceScriptsTest {

    private static final String SANDY = "com.lannotia.sanskripts.sandy.";

    private final SandyScripts scripts = new SandyScripts();

    @Before
    public void setUp() throws Exception {
        scripts.start();
    }

    @After
    public void tearDown() {
        scripts.stop();
    }

    @Test
    public void battery() throws Exception {
        scripts.dh.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 305).putExtra(BatteryManager.EXTRA_VOLTAGE, 4100));

        JSONObject info = scripts.out(SANDY + "battery.GetBatteryInfo", "{}");
        assertEquals(80, info.getInt("remaining"));
        assertEquals("Over Heat", info.getString("health"));
        assertEquals(30.5, info.getDouble("temperatureInCelcius"), 0.001);
        assertEquals("AC Plugged", info.getString("powerSource"));
        assertEquals(80, scripts.out(SANDY + "battery.Probe", "{}").getInt("remaining"));

        // location off and then on, by an app allowed to write secure settings
        scripts.privileged(Manifest.permission.WRITE_SECURE_SETTINGS);
        Settings.System.putInt(scripts.dh.app.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
        assertEquals(200, scripts.run(SANDY + "battery.DisableLocationService", "{}").getInt("status"));
        JSONObject services = scripts.out(SANDY + "battery.GetSystemServicesImpactingBattery", "{}");
        assertEquals("False", services.getString("isLocationBasedServiceEnabled"));
        assertEquals("False", services.getString("isHapticFeedbackEnabled"));
        assertEquals(200, scripts.run(SANDY + "battery.EnableLocationService", "{}").getInt("status"));
        assertEquals(Settings.Secure.LOCATION_MODE_BATTERY_SAVING,
                Settings.Secure.getInt(scripts.dh.app.getContentResolver(), Settings.Secure.LOCATION_MODE));
    }

    @Test
    public void osInfo() throws Exception {
        // the device's getOsInfo reads /dev/os, then /ext/sys/android/dev/os, whose root check is
        // the app's native library: no su binary on this machine
        JSONObject os = scripts.out("com.lannotia.sanskripts.runtime.diag.device.GetOsInfo", "[]").getJSONObject("retValue");
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), os.getString("sdkLevel"));
        assertEquals(Build.ID, os.getString("buildId"));
        assertEquals(Build.TYPE, os.getString("buildType"));
        assertEquals(Build.TAGS, os.getString("buildTags"));
        assertFalse(os.getBoolean("isRooted"));
    }

    @Test
    public void cpuAndMemory() throws Exception {
        JSONObject cpu = scripts.out(SANDY + "cpu.GetCpuInfo", "{}");
        assertEquals(Runtime.getRuntime().availableProcessors(), cpu.getInt("cores"));

        // a game the launcher shows, running; the app may list other apps' tasks
        ComponentName game = new ComponentName("com.example.game", "com.example.game.Main");
        shadowOf(scripts.dh.app.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(scripts.dh.app.getPackageManager()).addIntentFilterForActivity(game,
                new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        shadowOf(scripts.dh.app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo("com.example.game", 4321, new String[]{"com.example.game"})));
        scripts.privileged("android.permission.REAL_GET_TASKS");

        JSONArray foreground = scripts.out(SANDY + "memory.GetForegroundApps", "{\"count\":5}").getJSONArray("appList");
        assertEquals(1, foreground.length());
        assertEquals("com.example.game", foreground.getJSONObject(0).getString("packageName"));
        assertEquals(1, scripts.out(SANDY + "memory.GetForegroundAppsCount", "{}").getJSONObject("count").getInt("value"));
        // background apps come from the process table, where no app of the launcher runs here
        assertEquals(0, scripts.out(SANDY + "memory.GetBackgroundApps", "{\"count\":5}").getJSONArray("appList").length());
    }

    @Test
    public void display() throws Exception {
        scripts.privileged(Manifest.permission.WRITE_SETTINGS);
        assertEquals(200, scripts.run(SANDY + "display.SetScreenBrightness", "{\"value\":120}").getInt("status"));
        assertEquals(200, scripts.run(SANDY + "display.SetScreenTimeout", "{\"value\":60000}").getInt("status"));
        JSONObject settings = scripts.out(SANDY + "display.GetDisplaySettings", "{}");
        assertEquals(120, settings.getInt("screenBrightness"));
        assertEquals(60000, settings.getInt("screenTimeout"));
        assertEquals(120, Settings.System.getInt(scripts.dh.app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));

        assertEquals(200, scripts.run(SANDY + "display.DisableAutoRotate", "{}").getInt("status"));
        assertFalse(scripts.out(SANDY + "display.IsAutoRotateEnabled", "{}").getBoolean("enabled"));
        assertEquals(200, scripts.run(SANDY + "display.EnableAutoRotate", "{}").getInt("status"));
        assertTrue(scripts.out(SANDY + "display.IsAutoRotateEnabled", "{}").getBoolean("enabled"));
    }

    @Test
    public void audio() throws Exception {
        AudioManager audio = scripts.dh.app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        JSONObject volumes = scripts.out(SANDY + "audio.GetVolumeInfo", "{}");
        assertEquals(3, volumes.getInt("alarmVolume"));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), volumes.getJSONArray("alarmVolumeValues").getInt(1));
        assertTrue(volumes.getBoolean("isVibrate"));

        JSONObject set = scripts.out(SANDY + "audio.SetVolumeInfo", "{\"mediaVolume\":9,\"ringerVolume\":2}");
        assertTrue(set.getBoolean("isMediaVolumeSet"));
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));

        assertEquals(200, scripts.run(SANDY + "audio.EnableHapticFeedback", "{}").getInt("status"));
        assertTrue(scripts.out(SANDY + "audio.IsHapticFeedbackEnabled", "{}").getBoolean("enabled"));
        assertEquals(200, scripts.run(SANDY + "audio.DisableHapticFeedback", "{}").getInt("status"));
        assertFalse(scripts.out(SANDY + "audio.IsHapticFeedbackEnabled", "{}").getBoolean("enabled"));
    }
}
