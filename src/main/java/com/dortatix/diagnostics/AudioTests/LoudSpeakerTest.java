package com.dortatix.diagnostics.AudioTests;

import android.media.AudioManager;

import com.dortatix.diagnostics.R;

/**
 * Plays a tone on the loudspeaker (speakerphone on) and asks whether it was heard.
 */
public class LoudSpeakerTest extends ToneOutputTest {
    @Override
    protected int titleRes() { return R.string.loudspeaker_header; }

    @Override
    protected int instructionsRes() { return R.string.loudspeaker_instructions; }

    @Override
    protected int descriptionRes() { return R.string.loudspeaker_description; }

    @Override
    protected int stream() { return AudioManager.STREAM_MUSIC; }

    @Override
    protected boolean speakerphone() { return true; }
}
