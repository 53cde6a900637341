package com.dortatix.diagnostics.Connectivity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.dortatix.diagnostics.GenericTestActivity;
import com.dortatix.diagnostics.R;

/**
 * Checks the baseband (the modem): its firmware reports a version and the modem answers as a
 * phone radio. The version goes out as Extra.
 */
public class Baseband_Qualification extends GenericTestActivity {
    @Override
    protected int titleRes() { return R.string.baseband_header; }

    @Override
    protected int instructionsRes() { return R.string.baseband_instructions; }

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
        String version = Build.getRadioVersion();
        m_extra = version == null ? "" : version;
        TestDone(m_extra.length() > 0 && telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE, false);
    }
}
