package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.SResultValue;

/**
 * Interface provides methods for device NFC.
 *
 */
public interface INfc {

  /**
   * Check if NFC is enabled.
   *
   * @return BooleanResult indicating whether NFC is enabled.
   */
  BooleanResult isNfcEnabled();

  /**
   * Enables NFC service on the android device.
   *
   * @return SResultValue indicating the success or failure of the operation.
   */
  SResultValue enableNfc();

  /**
   * Disables NFC service on the android device.
   *
   * @return SResultValue indicating the success or failure of the operation.
   */
  SResultValue disableNfc();
}
