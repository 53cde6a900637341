/*
 * Collects battery health, temperature, charge, plug state, discharge rate and time estimates into
 * Out. From these it derives a low-battery flag, a warning status and a power-saver time estimate.
 * Debug mode fills random values and leaves plug state, status, flag and saver estimate at their
 * defaults. Otherwise the info query must succeed before the usage query runs, and the usage query
 * must succeed before any time, flag, status or saver value is computed. Either failure returns
 * 420, with only the fields filled so far set.
 */
package com.lannotia.att.devicehelp.skripts.battery;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.StringResult;
import com.lannotia.sandy.sandbag.diag.BatteryInfoResult;
import com.lannotia.sandy.sandbag.diag.BatteryUsageInfoResult;
import com.lannotia.sandy.sandbag.diag.IBattery;
import com.lannotia.sandy.sandbag.string;

public class GetBatteryDetails {


    public class In {

    }

    public class Out {


        // Current battery charge remaining in percent
        public int remaining;

        /**
         * Empty at start; filled from the battery info, or with Poor or Good in debug mode.
         */
        public string health = new string("");

        public double temperatureInCelcius;

        public string powerSource = new string();

        /**
         * Kept as text; debug mode builds a random number followed by mA, for example 250mA.
         */
        public string dischargeRate = new string();

        /**
         * Taken from the reported left time when that query succeeds, with a fallback applied
         * later in run.
         */
        public int timeLeftTillNextDischargeInMinutes;
        public int chargingTimeLeftInMinutes;

        public boolean isChargeValidity;

        /**
         * Compared case-insensitively with Unplugged to decide the flag and the status.
         */
        public string plugged = new string("");

        public boolean isPowerSaveMode;

        // 30 when unplugged and critically low, 20 when unplugged, low and not in power save mode
        public int status = 0;

        // Set when the battery is low and unplugged
        public boolean flag = Boolean.FALSE;

        // Estimated discharge time in minutes with power saver mode, set only when the charge is low
        public int pwrSaverModeInMinutes;
    }

    public int run(IRuntimeContext context, GetBatteryDetails.In input, GetBatteryDetails.Out output) {
        int returnCode = 200;
        if (context.isDebugEnabled()) {
            output.remaining = context.getMath().getRandom(20, 100);
            // Temperature must be set before the health check that follows, which reads it.
            output.temperatureInCelcius = context.getMath().getRandom(20, 50);
            if (output.temperatureInCelcius > 40) {
                output.health = new string("Poor");
            } else {
                output.health = new string("Good");
            }
            output.timeLeftTillNextDischargeInMinutes = context.getMath().getRandom(1, 600);
            output.dischargeRate = new string(context.getMath().getRandom(1, 600) + "mA");
            output.powerSource = new string("USB");
            output.isChargeValidity = false;
        }else {
            try {
                Thread.sleep(100);
            } catch (Exception ex) {
            }
            IBattery battery = context.getDiagnostics().getBattery();
            // BatteryInfoResult
            BatteryInfoResult bInfoRslt = battery.getBatteryInfo();
            // On failure nothing from the battery is copied, and the usage, time, flag and saver
            // steps are all skipped.
            if (bInfoRslt.status == 200) {
                output.health = bInfoRslt.value.health;
                output.temperatureInCelcius = bInfoRslt.value.temperatureInCelcius;
                output.remaining = bInfoRslt.value.percentageRemaining;
                output.plugged = bInfoRslt.value.plugged;

                // BatteryUsageInfoResult
                BatteryUsageInfoResult bUsageInfoRslt = battery.getBatteryUsageInfo();
                if (bUsageInfoRslt.status == 200) {
                    output.dischargeRate = bUsageInfoRslt.value.probableBatteryDischargeRate;
                    output.powerSource = bUsageInfoRslt.value.powerSource;
                    output.isChargeValidity = bUsageInfoRslt.value.chargerValid;

                    StringResult batteryLeft = context.getDiagnostics().getBattery().getBatteryLeftTime();
                    if (batteryLeft.status == 200) {
                        // Text that is not a whole number makes Integer.valueOf throw
                        // NumberFormatException out of run.
                        output.timeLeftTillNextDischargeInMinutes = Integer.valueOf(batteryLeft.value.value);
                    }
                    StringResult chargeLeft = context.getDiagnostics().getBattery().getBatteryChargeTime();
                    if (chargeLeft.status == 200) {
                        output.chargingTimeLeftInMinutes = Integer.valueOf(chargeLeft.value.value);
                    }

                    // Falls back to the predicted life when the reported time is zero, negative or
                    // unavailable; the seconds are converted to minutes, so 3600 gives 60.
                    if (output.timeLeftTillNextDischargeInMinutes <= 0)
                        output.timeLeftTillNextDischargeInMinutes = bUsageInfoRslt.value.predictiveBatteryLifeRemainingInSecs/60;

                    // An unplugged battery under 15 percent sets the flag. For example, 12 percent
                    // unplugged gives true, while 12 percent plugged leaves it false.
                    if (output.remaining < 15 && output.plugged.toString().equalsIgnoreCase("Unplugged")) {
                        output.flag = Boolean.TRUE;
                    } else if(output.plugged.toString().equalsIgnoreCase("Unplugged")&& output.remaining<5) {
                        output.flag = Boolean.TRUE;
                    }


                    // The power save state is read here because the status step below tests it.
                    output.isPowerSaveMode = context.getDiagnostics().getBattery().isPowerSaveModeEnabled().value.booleanValue();
                    if(output.plugged.toString().equalsIgnoreCase("Unplugged"))
                    {
                        // Under 5 percent gives 30 even in power save mode. From 5 to 14 percent,
                        // 20 is set only with power save off, so 10 percent with the saver on
                        // leaves status 0.
                        if(output.remaining<5)
                            output.status=30;
                        else if(output.remaining<15 && !output.isPowerSaveMode)
                        {
                            output.status=20;
                        }
                    }
                    // Adds 50, 30 or 10 percent of the discharge minutes by charge band, using
                    // integer division, whatever the plug state. For example, 100 minutes at 7
                    // percent gives 100 + 3000/100 = 130. At 15 percent or more the estimate stays
                    // 0.
                    if(output.remaining<5)
                    {
                        output.pwrSaverModeInMinutes=output.timeLeftTillNextDischargeInMinutes+((output.timeLeftTillNextDischargeInMinutes*50)/100);
                    }   
                    else if(output.remaining<10)
                    {
                        output.pwrSaverModeInMinutes=output.timeLeftTillNextDischargeInMinutes+((output.timeLeftTillNextDischargeInMinutes*30)/100);
                    } 
                    else if(output.remaining<15 )      
                    {
                        output.pwrSaverModeInMinutes=output.timeLeftTillNextDischargeInMinutes+((output.timeLeftTillNextDischargeInMinutes*10)/100);
                    }
                } else returnCode = 420;
            } else returnCode = 420;
        }
        return returnCode;
    }
}
