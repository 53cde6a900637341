package com.dortatix.diagnostics.Battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.dortatix.diagnostics.GenericTestActivity;
import com.dortatix.diagnostics.R;

/**
 * Passes once a battery broadcast reports charging from an AC charger. The charger may already be
 * plugged: the sticky broadcast arrives as soon as the receiver is registered.
 */
public class ACChargingTest extends GenericTestActivity {
    private boolean m_bRegistered = false;

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == BatteryManager.BATTERY_PLUGGED_AC) {
                TestDone(true, false);
            }
        }
    };

    @Override
    protected int titleRes() { return R.string.ac_charging_header; }

    @Override
    protected int instructionsRes() { return R.string.ac_charging_instructions; }

    @Override
    protected String iconName() { return "iconbattery.svg"; }

    @Override
    protected int defaultTimeout() { return 30; }

    @Override
    protected void startTest() {
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        m_bRegistered = true;
    }

    @Override
    protected void stopTest() {
        if (m_bRegistered) {
            m_bRegistered = false;
            unregisterReceiver(batteryReceiver);
        }
    }
}
