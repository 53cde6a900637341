package com.lannotia.diagnostics.modules.helper.battery.kitkat;

import android.content.Context;

import com.lannotia.diagnostics.modules.helper.battery.lollipop.BatteryUsageLollipop;

/**
 * The name callers use below API 20. The platform keeps one usage source, so it is the Lollipop
 * reader.
 */
public class BatteryUsageKitKat extends BatteryUsageLollipop {

    public BatteryUsageKitKat(Context context) {
        super(context);
    }
}
