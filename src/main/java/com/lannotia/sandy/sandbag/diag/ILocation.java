package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.SResultValue;

/**
 * Interface provides methods for device location.
 *
 */
public interface ILocation {
  /**
   * Enables location service on the android device.
   *
   * @return SResultValue indicating the success or failure of the operation.
   */
  SResultValue enableLocationService();

  /**
   * Disables location service on the android device.
   *
   * @return SResultValue indicating the success or failure of the operation.
   */
  SResultValue disableLocationService();

  /**
   * Checks if location service is enabled or not.
   *
   * @return BooleanResult indicating whether location service is enabled.
   */
  BooleanResult isLocationServiceEnabled();
}
