package com.dortatix.diagnostics.Battery;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.dortatix.diagnostics.GenericTestActivity;
import com.dortatix.diagnostics.R;

/**
 * Reads the battery health the system reports: "good" passes, any other state (overheat, dead,
 * over voltage, cold, failure) fails. The state goes out as Extra.
 */
public class BatteryHealthTest extends GenericTestActivity {
    @Override
    protected int titleRes() { return R.string.battery_health_header; }

    @Override
    protected int instructionsRes() { return R.string.battery_health_instructions; }

    @Override
    protected String iconName() { return "iconbattery.svg"; }

    @Override
    protected int defaultTimeout() { return 10; }

    @Override
    protected void startTest() {
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int health = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
        if (health == -1) {
            cancelTest("Hardware isn't available");
            return;
        }
        m_extra = healthName(health);
        TestDone(health == BatteryManager.BATTERY_HEALTH_GOOD, false);
    }

    private static String healthName(int health) {
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_GOOD: return "good";
            case BatteryManager.BATTERY_HEALTH_OVERHEAT: return "overheat";
            case BatteryManager.BATTERY_HEALTH_DEAD: return "dead";
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE: return "overVoltage";
            case BatteryManager.BATTERY_HEALTH_COLD: return "cold";
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE: return "failure";
            default: return "unknown";
        }
    }
}
