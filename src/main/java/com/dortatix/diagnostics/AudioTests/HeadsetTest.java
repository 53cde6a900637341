package com.dortatix.diagnostics.AudioTests;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.dortatix.diagnostics.GenericTestActivity;
import com.dortatix.diagnostics.R;

/**
 * Passes when a wired headset is plugged in and the jack reports its microphone too; earphones
 * without a microphone fail. What was plugged goes out as Extra.
 */
public class HeadsetTest extends GenericTestActivity {
    private boolean m_bRegistered = false;

    private final BroadcastReceiver plugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("state", 0) == 1) {
                boolean hasMicrophone = intent.getIntExtra("microphone", 0) == 1;
                m_extra = intent.getStringExtra("name");
                TestDone(hasMicrophone, false);
            }
        }
    };

    @Override
    protected int titleRes() { return R.string.headset_header; }

    @Override
    protected int instructionsRes() { return R.string.headset_instructions; }

    @Override
    protected String iconName() { return "iconaudio.svg"; }

    @Override
    protected int defaultTimeout() { return 30; }

    @Override
    protected void startTest() {
        registerReceiver(plugReceiver, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
        m_bRegistered = true;
    }

    @Override
    protected void stopTest() {
        if (m_bRegistered) {
            m_bRegistered = false;
            unregisterReceiver(plugReceiver);
        }
    }
}
