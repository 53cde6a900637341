package com.dortatix.diagnostics.Battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.dortatix.diagnostics.GenericTestActivity;

/**
 * Passes once a battery broadcast reports charging from the charger type plugged() names. The
 * charger may already be plugged: the sticky broadcast arrives as soon as the receiver is
 * registered.
 */
public abstract class ChargerTest extends GenericTestActivity {
    private boolean m_bRegistered = false;

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == plugged()) {
                TestDone(true, false);
            }
        }
    };

    /** The BatteryManager.BATTERY_PLUGGED_* value that passes. */
    protected abstract int plugged();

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
