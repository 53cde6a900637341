package com.dortatix.diagnostics.Battery;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.dortatix.diagnostics.GenericTestActivity;
import com.dortatix.diagnostics.R;

/**
 * Reads the battery voltage (mV) and passes when it lies within testParam01..testParam02
 * (3400..4500 by default). The voltage goes out as Extra.
 */
public class BatteryVoltageTest extends GenericTestActivity {
    @Override
    public void InitTestDefaultParams() {
        super.InitTestDefaultParams();
        m_testParam1 = 3400;
        m_testParam2 = 4500;
    }

    @Override
    protected int titleRes() { return R.string.battery_voltage_header; }

    @Override
    protected int instructionsRes() { return R.string.battery_voltage_instructions; }

    @Override
    protected String iconName() { return "iconbattery.svg"; }

    @Override
    protected int defaultTimeout() { return 10; }

    @Override
    protected void startTest() {
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int voltage = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
        if (voltage <= 0) {
            cancelTest("Hardware isn't available");
            return;
        }
        m_extra = String.valueOf(voltage);
        TestDone(voltage >= intParam("testParam01", 3400) && voltage <= intParam("testParam02", 4500), false);
    }
}
