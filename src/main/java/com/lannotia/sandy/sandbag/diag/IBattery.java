package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.StringResult;

/**
 * Interface provides methods for device battery.
 *
 */
public interface IBattery {

  /**
   * Returns the battery info in BatteryInfoResult.
   *
   * @return BatteryInfoResult contains battery related information
   */
  BatteryInfoResult getBatteryInfo();

  /**
   * Returns estimated time left before battery is drained.
   *
   * @return StringResult contains the estimated time as string.
   */
  StringResult getBatteryLeftTime();

  /**
   * Returns estimated time left before battery is charged.
   *
   * @return StringResult contains the estimated time as string.
   */
  StringResult getBatteryChargeTime();

  /**
   * Enable power save mode of the device.
   *
   * @return SResultValue indicating the success or failure of the operation.
   */
  SResultValue enablePowerSaveMode();

  /**
   * Disable power save mode of the device.
   *
   * @return SResultValue indicating the success or failure of the operation.
   */
  SResultValue disablePowerSaveMode();

  /**
   * Check if power save mode is enabled.
   *
   * @return BooleanResult indicating if power save mode is enabled.
   */
  BooleanResult isPowerSaveModeEnabled();

  /**
   * Launches location service activity on device.
   *
   * @return SResultValue, indicating the success or failure of the operation.
   */
  SResultValue launchLocationService();

  /**
   * Returns the battery usage info in BatteryUsageInfoResult.
   *
   * @return BatteryUsageInfoResult contains battery usage related information.
   */
  BatteryUsageInfoResult getBatteryUsageInfo();
}
