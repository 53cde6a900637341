package com.dortatix.diagnostics.Battery;

import android.os.BatteryManager;

import com.dortatix.diagnostics.R;

/**
 * Passes once the battery reports charging from an AC charger.
 */
public class ACChargingTest extends ChargerTest {
    @Override
    protected int titleRes() { return R.string.ac_charging_header; }

    @Override
    protected int instructionsRes() { return R.string.ac_charging_instructions; }

    @Override
    protected int plugged() { return BatteryManager.BATTERY_PLUGGED_AC; }
}
