/*
 * Bluetooth adapter state, name, address and discovery flags; state starts as null until it is
 * set.
 */
package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.string;

public class BluetoothInfo
{
    public BluetoothState state;
    public string name = new string();
    public string address = new string();
    public boolean isDiscoverable;
    public boolean isDiscovering;
}
