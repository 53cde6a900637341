package com.lannotia.diagnostics.modules.helper.battery.kitkat;

import android.content.Context;

import com.lannotia.diagnostics.modules.helper.battery.IBatteryStats;

/**
 * The name callers use below API 21. The platform keeps one stats source, so it hands out the
 * Lollipop instance.
 */
public class ApBatteryStats {

    private ApBatteryStats() {
    }

    public static IBatteryStats getInstance(Context context) {
        return com.lannotia.diagnostics.modules.helper.battery.lollipop.ApBatteryStats.getInstance(context);
    }
}
