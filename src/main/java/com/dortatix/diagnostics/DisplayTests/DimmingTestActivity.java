package com.dortatix.diagnostics.DisplayTests;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.WindowManager;

import com.dortatix.diagnostics.MCERunnable;
import com.dortatix.diagnostics.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Shows a white screen and lowers its brightness from full to the lowest in testParam01 steps
 * (5), one a second; then asks the user whether the screen dimmed evenly at each step. The
 * window's brightness is given back to the system afterwards.
 */
public class DimmingTestActivity extends DisplayTestActivity {
    private ScheduledExecutorService m_steps;
    private int m_step;

    @Override
    public void InitTestDefaultParams() {
        super.InitTestDefaultParams();
        m_testParam1 = 5;
        m_testDescriptionStr = getString(R.string.dimming_description);
    }

    @Override
    protected int titleRes() { return R.string.dimming_header; }

    @Override
    protected int instructionsRes() { return R.string.dimming_instructions; }

    @Override
    protected int defaultTimeout() { return 60; }

    @Override
    protected void startTest() {
        final int steps = Math.max(2, intParam("testParam01", 5));
        showTestScreen();
        m_step = 0;
        m_steps = Executors.newSingleThreadScheduledExecutor();
        m_steps.scheduleAtFixedRate(new MCERunnable(mThrowableHandler) {
            @Override
            public void mce_run() {
                runOnUiThread(new MCERunnable(mThrowableHandler) {
                    @Override
                    public void mce_run() {
                        if (m_step < steps) {
                            // Full (1.0) down to 0.05 in equal steps.
                            setBrightness(1f - 0.95f * m_step / (steps - 1));
                            m_step++;
                        } else if (m_step == steps) {
                            m_step++;
                            m_steps.shutdown();
                            askPassFail();
                        }
                    }
                });
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    private void setBrightness(float brightness) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = brightness;
        getWindow().setAttributes(params);
    }

    @Override
    protected void stopTest() {
        if (m_steps != null) {
            m_steps.shutdownNow();
        }
        setBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    @Override
    protected void onDrawTest(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
    }
}
