package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.KeyValueArrayResult;
import com.lannotia.sandy.sandbag.string;

/**
 * Interface provides methods for the device.
 *
 */
public interface IDevice {

  /**
   * Returns the system RAM.
   *
   * @return MemoryInfoResult containing the available and total RAM of device and indicating the
   *     success or failure of the operation.
   */
  MemoryInfoResult getSystemRamAsMemoryInfo();

  /**
   * Returns OEM information.
   *
   * @return OemInfoResult containing oem related information and indicating the success or failure
   *     of the operation.
   */
  OemInfoResult getOemInfo();

  /**
   * Returns OS information.
   *
   * @return OsInfoResult containing os related information and indicating the success or failure of
   *     the operation.
   */
  OsInfoResult getOsInfo();

  /**
   * Returns CPU information.
   *
   * @return CpuInfoResult containing cpu related information and indicating the success or failure
   *     of the operation.
   */
  CpuInfoResult getCpuInfo();

  /**
   * Returns CPU usage information.
   *
   * @return CpuUsageInfoResult containing cpu usage related information and indicating the success
   *     or failure of the operation.
   */
  CpuUsageInfoResult getCpuUsageInfo();

  /**
   * Returns clock information.
   *
   * @return ClockResult containing clock related information and indicating the success or failure
   *     of the operation.
   */
  ClockResult getClock();

  /**
   * Returns information of the display with the given id encapsulated in DisplayResult.
   *
   * @return DisplayResult contains the Display.
   */
  DisplayResult getDisplay(string displayId);

  /**
   * Returns every display as key value pairs in a KeyValueArrayResult. By contrast, getDisplay
   * takes one display id as a string and returns a single DisplayResult.
   */
  KeyValueArrayResult getAllDisplayAsKeyValueArray();
}
