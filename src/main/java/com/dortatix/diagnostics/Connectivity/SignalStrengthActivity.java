package com.dortatix.diagnostics.Connectivity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.dortatix.diagnostics.GenericTestActivity;
import com.dortatix.diagnostics.R;

/**
 * Passes when the cellular signal level (0 none .. 4 great) is at least testParam01 (2). The
 * level goes out as Extra.
 */
public class SignalStrengthActivity extends GenericTestActivity {
    @Override
    public void InitTestDefaultParams() {
        super.InitTestDefaultParams();
        m_testParam1 = 2;
    }

    @Override
    protected int titleRes() { return R.string.signal_strength_header; }

    @Override
    protected int instructionsRes() { return R.string.signal_strength_instructions; }

    @Override
    protected String iconName() { return "iconconnectivity.svg"; }

    @Override
    protected int defaultTimeout() { return 10; }

    @Override
    protected void startTest() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null || !getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            cancelTest("Hardware isn't available");
            return;
        }
        SignalStrength strength = telephony.getSignalStrength();
        int level = strength == null ? 0 : strength.getLevel();
        m_extra = String.valueOf(level);
        TestDone(level >= intParam("testParam01", 2), false);
    }
}
