package com.dortatix.diagnostics.AudioTests;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.dortatix.diagnostics.GenericTestActivity;
import com.dortatix.diagnostics.R;

/**
 * Vibrates in pulses (half a second on, half off) for testParam01 seconds (3) and asks the user
 * whether the device vibrated. A device without a vibrator is CANCELED.
 */
public class VibrationTest extends GenericTestActivity {
    private Vibrator m_vibrator;

    @Override
    public void InitTestDefaultParams() {
        super.InitTestDefaultParams();
        m_testParam1 = 3;
        m_testDescriptionStr = getString(R.string.vibration_description);
    }

    @Override
    protected int titleRes() { return R.string.vibration_header; }

    @Override
    protected int instructionsRes() { return R.string.vibration_instructions; }

    @Override
    protected String iconName() { return "iconaudio.svg"; }

    @Override
    protected int defaultTimeout() { return 60; }

    @Override
    protected void startTest() {
        m_vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (m_vibrator == null || !m_vibrator.hasVibrator()) {
            cancelTest("Hardware isn't available");
            return;
        }
        int pulses = Math.max(1, intParam("testParam01", 3));
        long[] pattern = new long[pulses * 2];
        for (int i = 0; i < pattern.length; i++) {
            pattern[i] = 500;
        }
        pattern[0] = 0;
        m_vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
        askPassFail();
    }

    @Override
    protected void stopTest() {
        if (m_vibrator != null) {
            m_vibrator.cancel();
        }
    }
}
