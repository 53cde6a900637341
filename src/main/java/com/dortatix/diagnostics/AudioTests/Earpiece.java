package com.dortatix.diagnostics.AudioTests;

import android.media.AudioManager;

import com.dortatix.diagnostics.R;

/**
 * Plays a tone in the earpiece (the call speaker, speakerphone off) and asks whether it was heard.
 */
public class Earpiece extends ToneOutputTest {
    @Override
    protected int titleRes() { return R.string.earpiece_header; }

    @Override
    protected int instructionsRes() { return R.string.earpiece_instructions; }

    @Override
    protected int descriptionRes() { return R.string.earpiece_description; }

    @Override
    protected int stream() { return AudioManager.STREAM_VOICE_CALL; }

    @Override
    protected boolean speakerphone() { return false; }
}
