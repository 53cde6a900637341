/*
 * A result holding one BatteryUsageInfo, created with a new default instance.
 */
package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.SResult;

public class BatteryUsageInfoResult extends SResult< BatteryUsageInfo >
{
    public BatteryUsageInfoResult()
    {
        super(new BatteryUsageInfo());
    }
}
