package com.dortatix.diagnostics.AudioTests;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays the audio tests' tone (a steady beep) on one stream until stopped.
 */
public class TonePlayer {
    private ToneGenerator m_tone;

    public void play(int stream, int seconds) {
        stop();
        m_tone = new ToneGenerator(stream, ToneGenerator.MAX_VOLUME);
        m_tone.startTone(ToneGenerator.TONE_DTMF_5, seconds * 1000);
    }

    public void stop() {
        if (m_tone != null) {
            m_tone.stopTone();
            m_tone.release();
            m_tone = null;
        }
    }

    /** Turns the stream up to testVolume percent of its range, so the tone can be heard. */
    public static void setVolume(AudioManager audio, int stream, int percent) {
        int max = audio.getStreamMaxVolume(stream);
        audio.setStreamVolume(stream, Math.max(1, max * percent / 100), 0);
    }
}
