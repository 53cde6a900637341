package com.dortatix.diagnostics.AudioTests;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.dortatix.diagnostics.GenericTestActivity;
import com.dortatix.diagnostics.R;

/**
 * Waits for wired earphones to be plugged in, plays a tone in them for testParam01 seconds (3)
 * and asks the user whether it was heard. The volume is put back afterwards.
 */
public class EarphonesNew extends GenericTestActivity {
    private AudioManager m_audio;
    private final TonePlayer m_player = new TonePlayer();
    private int m_originalVolume = -1;
    private boolean m_bRegistered = false;
    private boolean m_bPlayed = false;

    private final BroadcastReceiver plugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("state", 0) == 1 && !m_bPlayed) {
                m_bPlayed = true;
                mTextStatus.setText(m_testDescriptionStr);
                m_originalVolume = m_audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                TonePlayer.setVolume(m_audio, AudioManager.STREAM_MUSIC, 70);
                m_player.play(AudioManager.STREAM_MUSIC, intParam("testParam01", 3));
                askPassFail();
            }
        }
    };

    @Override
    public void InitTestDefaultParams() {
        super.InitTestDefaultParams();
        m_testParam1 = 3;
        m_testDescriptionStr = getString(R.string.earphones_new_description);
    }

    @Override
    protected int titleRes() { return R.string.earphones_new_header; }

    @Override
    protected int instructionsRes() { return R.string.earphones_new_instructions; }

    @Override
    protected String iconName() { return "iconaudio.svg"; }

    @Override
    protected int defaultTimeout() { return 60; }

    @Override
    protected void startTest() {
        m_audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The plug broadcast is sticky: earphones already in start the tone at once.
        registerReceiver(plugReceiver, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
        m_bRegistered = true;
    }

    @Override
    protected void stopTest() {
        m_player.stop();
        if (m_bRegistered) {
            m_bRegistered = false;
            unregisterReceiver(plugReceiver);
        }
        if (m_originalVolume >= 0) {
            m_audio.setStreamVolume(AudioManager.STREAM_MUSIC, m_originalVolume, 0);
        }
    }
}
