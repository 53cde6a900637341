package com.dortatix.diagnostics.General;

import android.os.SystemClock;

import com.dortatix.diagnostics.GenericTestActivity;
import com.dortatix.diagnostics.R;

/**
 * Passes when the device restarted within the last testParam01 hours (168, a week). The time
 * since boot, in whole hours, goes out as Extra.
 */
public class UpTimeQualification extends GenericTestActivity {
    @Override
    public void InitTestDefaultParams() {
        super.InitTestDefaultParams();
        m_testParam1 = 168;
    }

    @Override
    protected int titleRes() { return R.string.uptime_header; }

    @Override
    protected int instructionsRes() { return R.string.uptime_instructions; }

    @Override
    protected String iconName() { return "icongeneral.svg"; }

    @Override
    protected int defaultTimeout() { return 10; }

    @Override
    protected void startTest() {
        long hours = SystemClock.elapsedRealtime() / 3600000L;
        m_extra = String.valueOf(hours);
        TestDone(hours <= intParam("testParam01", 168), false);
    }
}
