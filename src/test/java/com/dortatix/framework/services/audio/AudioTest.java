package com.dortatix.framework.services.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.dortatix.framework.kernel.KernelTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    private static final int EARPIECE = 0;
    private static final int LOUDSPEAKER = 1;

    private static JSONObject source(int audioSource) throws Exception {
        return new JSONObject().put("audioSource", audioSource);
    }

    @Test
    public void volumesTonesHeadphonesAndRinger() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        KernelTestSupport.startKernel();

        // volume per source: the loudspeaker uses the music stream, the earpiece the call stream
        KernelTestSupport.call("audio", IPC.protocol.request.SET_DEVICE_VOLUME_BY_PERCENT,
                source(LOUDSPEAKER).put("volumeLevelToSet", 60)).value();
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int level = (int) (60.0 * max / 100.0);
        assertEquals(level, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(audioManager.isSpeakerphoneOn());
        assertEquals(level * 100.0 / max, (Double) KernelTestSupport.call("audio",
                IPC.protocol.request.GET_DEVICE_VOLUME_BY_PERCENT, source(LOUDSPEAKER)).value(), 0.001);
        KernelTestSupport.call("audio", IPC.protocol.request.SET_DEVICE_VOLUME_BY_LEVEL,
                source(EARPIECE).put("volumeLevelToSet", 2)).value();
        assertEquals(2, KernelTestSupport.call("audio", IPC.protocol.request.GET_DEVICE_VOLUME_BY_LEVEL, source(EARPIECE)).value());
        assertFalse(audioManager.isSpeakerphoneOn());

        // a tone plays until the client stops it
        KernelTestSupport.Call tone = KernelTestSupport.call("audio", IPC.protocol.request.PLAY_TONE_LOUDSPEAKER,
                new JSONObject().put("params", new JSONObject().put("volumeLevel", 50).put("frequency", 440).put("duration", 50)));
        Thread.sleep(100);
        assertFalse(tone.settled());
        tone.notifyClient("stop");
        assertNull(tone.value());

        // headphone plugs stream until stop
        KernelTestSupport.Call headphones = KernelTestSupport.call("audio", IPC.protocol.request.LISTEN_TO_HEADPHONE_STATE,
                new JSONObject().put("durationMs", -1));
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        JSONObject plugged = (JSONObject) headphones.events(1).get(0);
        assertEquals("headphoneStateChanged", plugged.getString("name"));
        assertTrue(plugged.getJSONObject("data").getBoolean("isHeadsetPlugged"));
        assertTrue(plugged.getJSONObject("data").getBoolean("isHeadsetSupportsMic"));
        headphones.notifyClient("stop");
        assertNull(headphones.value());

        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertEquals(AudioManager.RINGER_MODE_SILENT, KernelTestSupport.call("audio", IPC.protocol.request.GET_RINGER_MODE, null).value());
        assertEquals(true, KernelTestSupport.call("audio", IPC.protocol.request.IS_SILENT_SWITCH_ON, null).value());
        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertEquals(false, KernelTestSupport.call("audio", IPC.protocol.request.IS_SILENT_SWITCH_ON, null).value());
        assertEquals(true, KernelTestSupport.call("audio", IPC.protocol.request.IS_VIBRATOR_AVAILABLE, null).value());

        shadowOf(context).denyPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals("missingPermission", KernelTestSupport.call("audio", IPC.protocol.request.GET_MICROPHONE_LOCATION, null).reason());
    }
}
