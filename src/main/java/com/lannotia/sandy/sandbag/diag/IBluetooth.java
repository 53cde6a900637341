package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.SResultValue;

/**
 * Interface provides methods for device bluetooth.
 *
 */
public interface IBluetooth {

  /**
   * Enables bluetooth on the android device.
   *
   * @return the simple result
   */
  SResultValue enableBluetooth();

  /**
   * Disables bluetooth on the android device.
   *
   * @return the simple result
   */
  SResultValue disableBluetooth();

  /**
   * Returns the bluetooth info.
   *
   * @return the bluetooth info
   */
  BluetoothInfoResult getBluetoothInfo();
}
