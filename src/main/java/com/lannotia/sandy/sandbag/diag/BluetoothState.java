/*
 * Bluetooth states, including the steps between on and off.
 */
package com.lannotia.sandy.sandbag.diag;

public enum BluetoothState
{
    Off,
    TurningOn,
    On,
    Connecting,
    Connected,
    Disconnecting,
    Disconnected,
    TurningOff
}
