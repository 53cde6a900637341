package com.dortatix.diagnostics.Battery;

import android.os.BatteryManager;

import com.dortatix.diagnostics.R;

/**
 * Passes once the battery reports charging from a USB port.
 */
public class BatteryUsbCharging extends ChargerTest {
    @Override
    protected int titleRes() { return R.string.usb_charging_header; }

    @Override
    protected int instructionsRes() { return R.string.usb_charging_instructions; }

    @Override
    protected int plugged() { return BatteryManager.BATTERY_PLUGGED_USB; }
}
