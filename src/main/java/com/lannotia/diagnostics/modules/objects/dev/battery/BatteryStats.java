/*
 * Builds a battery statistics record holding an estimated discharge rate, an estimated time to
 * empty, the current power source and a charger validity flag. getData reads the sticky
 * battery-changed broadcast for level and plug state. computeBatteryOnServices then sums
 * PowerProfile average currents for the radio, the screen, the idle CPU and whichever of
 * Bluetooth, Wi-Fi and location are on, and derives the seconds remaining from battery capacity.
 * The result is sent as GZip-compressed UTF-16LE JSON, and any exception yields null instead of a
 * record.
 */
package com.lannotia.diagnostics.modules.objects.dev.battery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.AppUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.BatteryStatsData;
import com.lannotia.diagnostics.modules.helper.battery.IBatteryStats;
import com.lannotia.diagnostics.modules.helper.battery.kitkat.ApBatteryStats;
import com.lannotia.tools.IToolService;
import com.android.internal.os.PowerProfile;

import java.util.List;
import java.util.Set;

/**
 * This class is used to get the battery statistics of device
 */
public class BatteryStats extends GetDMObject {

    /**
     * Display strings written to powerSource for each plug type reported by the battery broadcast.
     */
    private static final String UNPLUGGED = "Unplugged";
    private static final String AC_PLUGGED = "AC Plugged";
    private static final String USB_CHARGER = "USB Charger";
    private static final String WIRELESS_CHARGER = "Wireless Charging";
    /**
     * Set in the constructor only when the context passes the battery-stats privilege check: the
     * kitkat helper below API 21 and the lollipop helper otherwise. It stays null when the check
     * fails.
     */
    IBatteryStats batteryStats = null;

    public BatteryStats(IToolService aToolsService, Node aNode) {
        super(aToolsService, aNode);

        if (AppUtils.checkBatteryStatPrivileged(mContext)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                batteryStats = ApBatteryStats.getInstance(mContext);
            } else {
                batteryStats = com.lannotia.diagnostics.modules.helper.battery.lollipop.ApBatteryStats.getInstance(mContext);
            }
        }
    }

    @Override
    public DataRecord getData() {
        try {
            BatteryStatsData batteryStatsData = new BatteryStatsData();

            // Registering a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent
            // without subscribing to future updates.
            Intent batteryIntent = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);

            // The helper returns a two-slot array, with the Double rate at index 0 and the Long
            // seconds at index 1; the casts below unbox them in that order.
            Object[] results = computeBatteryOnServices(level);

            batteryStatsData.dischargeRate = (double) results[0];
            batteryStatsData.lifeRemaining = (long) results[1];

            //get powersource
            int plug = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            // Plug values that match none of these cases leave powerSource at whatever
            // BatteryStatsData initialises it to.
            switch (plug) {
                case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                    batteryStatsData.powerSource = WIRELESS_CHARGER;
                    break;
                case 0:
                    batteryStatsData.powerSource = UNPLUGGED;
                    break;
                case BatteryManager.BATTERY_PLUGGED_AC:
                    batteryStatsData.powerSource = AC_PLUGGED;
                    break;
                case BatteryManager.BATTERY_PLUGGED_USB:
                    batteryStatsData.powerSource = USB_CHARGER;
                    break;
            }

            if (plug != 0) {
                // The invalid_charger extra is read only while plugged in. A nonzero value clears
                // chargeValidity, and zero leaves the field at its initial value.
                int invalid_charger = batteryIntent.getIntExtra("invalid_charger", 0);

                if (invalid_charger != 0) {
                    batteryStatsData.chargeValidity = false;
                    Log.e("Charger Invalid", "invalid Charger " + invalid_charger);
                }
            }

            DataRecord dataRecord = new DataRecord(DataRecord.DataEncoding.UTF16LE, DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
            dataRecord.setData(BatteryStatsData.class, batteryStatsData);
            return dataRecord;
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
        }
        return null;
    }

    private Object[] computeBatteryOnServices(int level) {
        // Each average-current figure comes from the device power profile, but only the figures
        // whose feature is found active are added to the total.
        double bluetoothOnPower = 0, bluetoothActivePower = 0, wifiOnPower = 0, wifiActivePower = 0, gpsOnPower = 0, flashlightPower = 0, radioOnPower = 0, screenOnPower = 0, cpuIdlePower = 0, screenFullPower = 0;
        Object[] results = new Object[2];
        double totalDischargeRate = 0;

        PowerProfile powerProfile = new PowerProfile(mContext);

        bluetoothOnPower = powerProfile.getAveragePower(PowerProfile.POWER_BLUETOOTH_ON);

        bluetoothActivePower = powerProfile.getAveragePower(PowerProfile.POWER_BLUETOOTH_ACTIVE);

        wifiOnPower = powerProfile.getAveragePower(PowerProfile.POWER_WIFI_ON);

        wifiActivePower = powerProfile.getAveragePower(PowerProfile.POWER_WIFI_ACTIVE);


        gpsOnPower = powerProfile.getAveragePower(PowerProfile.POWER_GPS_ON);


        flashlightPower = powerProfile.getAveragePower(PowerProfile.POWER_FLASHLIGHT);


        radioOnPower = powerProfile.getAveragePower(PowerProfile.POWER_RADIO_ON);
        // Radio, screen-on and idle CPU currents are added unconditionally as a baseline.
        totalDischargeRate += radioOnPower;

        screenOnPower = powerProfile.getAveragePower(PowerProfile.POWER_SCREEN_ON);
        totalDischargeRate += screenOnPower;
        cpuIdlePower = powerProfile.getAveragePower(PowerProfile.POWER_CPU_IDLE);
        totalDischargeRate += cpuIdlePower;

        screenFullPower = powerProfile.getAveragePower(PowerProfile.POWER_SCREEN_FULL);

        double nonePower = powerProfile.getAveragePower("none");

        try {
            int brightScreen = Settings.System.getInt(mContext.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
            // Brightness is scaled to a percentage over 256 and then applied to the full-screen
            // current. For example, a brightness of 128 gives 50%, so a 200 mA full-screen figure
            // adds 100 mA. If the setting is missing, this share is skipped.
            double brightScreenInPer = ((brightScreen) / 256.0) * 100;

            double dischargeScreenFull = (screenFullPower * brightScreenInPer) / 100;
            totalDischargeRate += dischargeScreenFull;

        } catch (Settings.SettingNotFoundException e) {
            ApLog.printStackTrace(e);
        }


        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();

        // Bluetooth adds its on current while on or turning on, and also its active current when
        // at least one bonded device exists.
        if (bt != null && (bt.getState() == BluetoothAdapter.STATE_ON || bt.getState() == BluetoothAdapter.STATE_TURNING_ON)) {
            totalDischargeRate += bluetoothOnPower;
            Set<BluetoothDevice> pairedDevices = bt.getBondedDevices();
            if (pairedDevices.size() > 0) {
                totalDischargeRate += bluetoothActivePower;
            }
        }


        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi adds its on current while enabled or enabling, plus its active current whenever
        // getConnectionInfo returns a non-null object.
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED || wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
            totalDischargeRate += wifiOnPower;
            if (wifiManager.getConnectionInfo() != null) {
                totalDischargeRate += wifiActivePower;
            }
        }


        try {
            boolean gps_enabled = false;
            // Above API 18, location counts as on when LOCATION_MODE is anything but
            // LOCATION_MODE_OFF. A missing setting leaves 0, which equals off. Older releases
            // count location as on when any enabled provider is listed.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                int locationMode = 0;
                try {
                    locationMode = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.LOCATION_MODE);
                } catch (Settings.SettingNotFoundException e) {
                    ApLog.printStackTrace(e);
                }

                gps_enabled = locationMode != Settings.Secure.LOCATION_MODE_OFF;

            } else {
                LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                List<String> providers = lm.getProviders(true);
                if (providers.size() > 0) {
                    gps_enabled = true;
                }
            }
            if (gps_enabled) {
                totalDischargeRate += gpsOnPower;
            }
        } catch (Exception ex) {
            // A failure while probing location only drops the GPS share, and the rest of the
            // estimate continues.
            ApLog.printStackTrace(ex);
        }



        //compute time remaining in seconds
        double batteryRemaining = level;
        double totalBatteryCapacity = powerProfile.getBatteryCapacity();

        // The level is taken as a percentage of capacity. For example, 3000 mAh at level 50 leaves
        // 1500 mAh; dividing by a 300 mA total gives 5 hours, and the two multiplications by 60
        // turn that into 18000 seconds.
        batteryRemaining = ((totalBatteryCapacity * batteryRemaining) / 100);

        batteryRemaining = (batteryRemaining / totalDischargeRate);

        batteryRemaining = (batteryRemaining) * 60;
        batteryRemaining = (batteryRemaining) * 60;

        // If the summed current is 0, the division yields Infinity, and Math.round then returns
        // Long.MAX_VALUE.
        long timeRemainingSec = Math.round(batteryRemaining);

        results[0] = totalDischargeRate;
        results[1] = timeRemainingSec;

        return results;
    }
}
