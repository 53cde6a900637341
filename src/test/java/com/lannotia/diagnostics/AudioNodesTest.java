package com.lannotia.diagnostics;

import static com.lannotia.diagnostics.DeviceNodesTest.get;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;

import com.lannotia.messages.datatype.STRING_UNICODE;
import com.lannotia.messages.datatype.UINT_16;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.messages.datatype.unsigned.UnsignedShort;
import com.lannotia.sandy.core.DiagnosticsLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioNodesTest {

    @Test
    public void volumeRingerModeAndMute() throws Exception {
        final DiagnosticsLink link = new DiagnosticsLink();
        AudioManager audio = (AudioManager) link.app.getSystemService(Context.AUDIO_SERVICE);
        final UINT_16 level = new UINT_16();
        level.setData(new UnsignedShort(5));
        final STRING_UNICODE silent = new STRING_UNICODE();
        silent.setData("Silent");

        assertEquals(StatusCodes.Completed, link.set("/dev/audio/music/level", level));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(5, get(link, "/dev/audio/music/level", new UINT_16()).getData().intValue());

        assertEquals(StatusCodes.Completed, link.set("/dev/audio/ringer/mode", silent));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals("Silent", get(link, "/dev/audio/ringer/mode", new STRING_UNICODE()).getData());

        assertEquals(0, get(link, "/dev/audio/alarm/mute", new UINT_8()).getData().intValue());
    }
}
