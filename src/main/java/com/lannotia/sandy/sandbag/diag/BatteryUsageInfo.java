/*
 * Predicted battery life in seconds, the power source, the discharge rate and whether the charger
 * is valid; the string fields start as null.
 */
package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.string;

public class BatteryUsageInfo
{
    public int predictiveBatteryLifeRemainingInSecs;
    public string powerSource;
    public string probableBatteryDischargeRate;
    public boolean chargerValid;
}
