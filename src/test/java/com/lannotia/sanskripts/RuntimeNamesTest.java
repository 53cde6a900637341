package com.lannotia.sanskripts;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job: runtime names (com.lannotia.sanskripts.runtime.pkg.iface.Method) call the sandbag API
 * object of that interface directly, the input being the JSON array of the arguments and the
 * output the result's value.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.lannotia.smartcare.PageWebView.class)
public class RuntimeNamesTest {

    private static final String RUNTIME = "com.lannotia.sanskripts.runtime.";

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
    public void callsTheApiMethodWithTheArgumentsGiven() throws Exception {
        scripts.dh.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 100));
        JSONObject battery = scripts.run(RUNTIME + "diag.battery.GetBatteryInfo", "[]");
        assertEquals(200, battery.getInt("status"));
        assertEquals(30, new JSONObject(battery.getString("output")).getJSONObject("retValue").getInt("percentageRemaining"));

        assertEquals(200, scripts.run(RUNTIME + "diag.audio.SetSoundVolume", "[\"Media\",6]").getInt("status"));
        assertEquals(6, scripts.dh.app.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
        JSONObject volume = scripts.run(RUNTIME + "diag.audio.GetSoundVolume", "[\"Media\"]");
        assertEquals(6, new JSONObject(volume.getString("output")).getInt("retValue"));

        // an argument missing, a method or an interface unknown
        assertEquals(501, scripts.run(RUNTIME + "diag.audio.SetSoundVolume", "[\"Media\"]").getInt("status"));
        assertEquals(501, scripts.run(RUNTIME + "diag.audio.SetLoudness", "[]").getInt("status"));
        assertEquals(501, scripts.run(RUNTIME + "diag.speaker.GetVolume", "[]").getInt("status"));
    }
}
