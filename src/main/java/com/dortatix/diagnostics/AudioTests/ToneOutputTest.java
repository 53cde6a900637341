package com.dortatix.diagnostics.AudioTests;

import android.content.Context;
import android.media.AudioManager;

import com.dortatix.diagnostics.GenericTestActivity;

/**
 * Plays a tone on one output (its stream, speakerphone on or off) for testParam01 seconds (3) and
 * asks the user whether it was heard. The audio mode and volume are put back afterwards.
 */
public abstract class ToneOutputTest extends GenericTestActivity {
    private AudioManager m_audio;
    private final TonePlayer m_player = new TonePlayer();
    private int m_originalMode;
    private boolean m_originalSpeaker;
    private int m_originalVolume = -1;

    @Override
    public void InitTestDefaultParams() {
        super.InitTestDefaultParams();
        m_testParam1 = 3;
        m_testDescriptionStr = getString(descriptionRes());
    }

    /** The text of the question asked after the tone. */
    protected abstract int descriptionRes();

    /** The stream the tone plays on. */
    protected abstract int stream();

    /** Whether the tone goes to the loudspeaker rather than the earpiece. */
    protected abstract boolean speakerphone();

    @Override
    protected String iconName() { return "iconaudio.svg"; }

    @Override
    protected int defaultTimeout() { return 60; }

    @Override
    protected void startTest() {
        m_audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        m_originalMode = m_audio.getMode();
        m_originalSpeaker = m_audio.isSpeakerphoneOn();
        m_originalVolume = m_audio.getStreamVolume(stream());
        m_audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
        m_audio.setSpeakerphoneOn(speakerphone());
        TonePlayer.setVolume(m_audio, stream(), 70);
        m_player.play(stream(), intParam("testParam01", 3));
        askPassFail();
    }

    @Override
    protected void stopTest() {
        m_player.stop();
        if (m_originalVolume >= 0) {
            m_audio.setStreamVolume(stream(), m_originalVolume, 0);
            m_audio.setSpeakerphoneOn(m_originalSpeaker);
            m_audio.setMode(m_originalMode);
        }
    }
}
