package com.dortatix.diagnostics.AudioTests;

import android.content.Context;
import android.media.AudioManager;

import com.dortatix.diagnostics.GenericTestActivity;
import com.dortatix.diagnostics.R;

/**
 * Plays a tone on the loudspeaker (speakerphone on) for testParam01 seconds (3) and asks the
 * user whether it was heard. The audio mode and volume are put back afterwards.
 */
public class LoudSpeakerTest extends GenericTestActivity {
    private AudioManager m_audio;
    private final TonePlayer m_player = new TonePlayer();
    private int m_originalMode;
    private boolean m_originalSpeaker;
    private int m_originalVolume = -1;

    @Override
    public void InitTestDefaultParams() {
        super.InitTestDefaultParams();
        m_testParam1 = 3;
        m_testDescriptionStr = getString(R.string.loudspeaker_description);
    }

    @Override
    protected int titleRes() { return R.string.loudspeaker_header; }

    @Override
    protected int instructionsRes() { return R.string.loudspeaker_instructions; }

    @Override
    protected String iconName() { return "iconaudio.svg"; }

    @Override
    protected int defaultTimeout() { return 60; }

    @Override
    protected void startTest() {
        m_audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        m_originalMode = m_audio.getMode();
        m_originalSpeaker = m_audio.isSpeakerphoneOn();
        m_originalVolume = m_audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        m_audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
        m_audio.setSpeakerphoneOn(true);
        TonePlayer.setVolume(m_audio, AudioManager.STREAM_MUSIC, 70);
        m_player.play(AudioManager.STREAM_MUSIC, intParam("testParam01", 3));
        askPassFail();
    }

    @Override
    protected void stopTest() {
        m_player.stop();
        if (m_originalVolume >= 0) {
            m_audio.setStreamVolume(AudioManager.STREAM_MUSIC, m_originalVolume, 0);
            m_audio.setSpeakerphoneOn(m_originalSpeaker);
            m_audio.setMode(m_originalMode);
        }
    }
}
