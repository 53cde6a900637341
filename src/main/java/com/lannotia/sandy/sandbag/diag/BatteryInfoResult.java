/*
 * A result holding one BatteryInfo; its text form is the held value's summary.
 */
package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.SResult;

public class BatteryInfoResult extends SResult<BatteryInfo>
{
    public BatteryInfoResult()
    {
        super(new BatteryInfo());
    }

    @Override
    public String toString()
    {
        return value.toString();
    }
}
