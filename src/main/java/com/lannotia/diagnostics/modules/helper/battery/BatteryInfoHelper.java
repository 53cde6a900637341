package com.lannotia.diagnostics.modules.helper.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.lannotia.diagnostics.modules.data.BatteryInfoData;

/**
 * Reads the battery state from the sticky ACTION_BATTERY_CHANGED broadcast.
 */
public class BatteryInfoHelper {

    /**
     * Returns an empty record when no battery broadcast has been sent yet.
     */
    public static BatteryInfoData get(Context context) {
        BatteryInfoData data = new BatteryInfoData();
        // A null receiver returns the sticky intent without registering anything.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return data;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        int plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        data.level = level;
        // For example, level 45 of scale 50 gives 90.
        data.percentage = scale > 0 ? level * 100 / scale : level;
        data.charger = getCharger(plugged);
        data.plugged = plugged != 0 ? "Plugged" : "Unplugged";
        data.health = getHealth(battery.getIntExtra(BatteryManager.EXTRA_HEALTH, 0));
        data.status = getStatus(battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0));
        data.technology = battery.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        // The extra is in tenths of a degree Celsius, so 305 gives 30.5.
        data.temperature = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0;
        data.voltage = battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        return data;
    }

    private static String getCharger(int plugged) {
        switch (plugged) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                return "AC";
            case BatteryManager.BATTERY_PLUGGED_USB:
                return "USB";
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                return "Wireless";
            default:
                return "None";
        }
    }

    private static String getStatus(int status) {
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                return "Charging";
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                return "Discharging";
            case BatteryManager.BATTERY_STATUS_FULL:
                return "Full";
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                return "Not Charging";
            default:
                return "Unknown";
        }
    }

    private static String getHealth(int health) {
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_GOOD:
                return "Good";
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                return "Over Heat";
            case BatteryManager.BATTERY_HEALTH_DEAD:
                return "Dead";
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                return "Over Voltage";
            case BatteryManager.BATTERY_HEALTH_COLD:
                return "Cold";
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                return "Unspecified Failure";
            default:
                return "Unknown";
        }
    }
}
