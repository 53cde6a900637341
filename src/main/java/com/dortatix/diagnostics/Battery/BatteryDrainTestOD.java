package com.dortatix.diagnostics.Battery;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.view.WindowManager;

import com.dortatix.diagnostics.GenericTestActivity;
import com.dortatix.diagnostics.MCERunnable;
import com.dortatix.diagnostics.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Measures how fast the battery drains with the screen kept on: the level is read at start and
 * again after testParam01 seconds (60); the test passes when it dropped by at most testParam02
 * percent (2). It cannot measure while charging. The drop goes out as Extra.
 */
public class BatteryDrainTestOD extends GenericTestActivity {
    private ScheduledExecutorService m_measure;
    private float m_startLevel;

    @Override
    public void InitTestDefaultParams() {
        super.InitTestDefaultParams();
        m_testParam1 = 60;
        m_testParam2 = 2;
    }

    @Override
    protected int titleRes() { return R.string.battery_drain_header; }

    @Override
    protected int instructionsRes() { return R.string.battery_drain_instructions; }

    @Override
    protected String iconName() { return "iconbattery.svg"; }

    @Override
    protected int defaultTimeout() { return 90; }

    /** The charge in percent of the scale, or -1 when unknown; -2 while a charger is plugged. */
    private float readLevel() {
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        if (battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0) {
            return -2;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return level < 0 || scale <= 0 ? -1 : 100f * level / scale;
    }

    @Override
    protected void startTest() {
        m_startLevel = readLevel();
        if (m_startLevel == -1) {
            cancelTest("Hardware isn't available");
            return;
        }
        if (m_startLevel == -2) {
            cancelTest("Charger connected");
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        m_measure = Executors.newSingleThreadScheduledExecutor();
        m_measure.schedule(new MCERunnable(mThrowableHandler) {
            @Override
            public void mce_run() {
                float endLevel = readLevel();
                if (endLevel < 0) {
                    cancelTest(endLevel == -2 ? "Charger connected" : "Hardware isn't available");
                    return;
                }
                float drop = m_startLevel - endLevel;
                m_extra = String.format("%.1f", drop);
                TestDone(drop <= intParam("testParam02", 2), false);
            }
        }, intParam("testParam01", 60), TimeUnit.SECONDS);
    }

    @Override
    protected void stopTest() {
        if (m_measure != null) {
            m_measure.shutdownNow();
        }
    }
}
