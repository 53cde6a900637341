/*
 * A result holding one BluetoothInfo, created with a new default instance.
 */
package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.SResult;

public class BluetoothInfoResult extends SResult< BluetoothInfo >
{
    public BluetoothInfoResult()
    {
        super(new BluetoothInfo());
    }
}
