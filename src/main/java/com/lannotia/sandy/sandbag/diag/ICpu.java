package com.lannotia.sandy.sandbag.diag;

/**
 * Interface provides methods for device cpu.
 *
 */
public interface ICpu {

  /**
   * Returns the CPU cores info
   *
   * @return the cpu core info
   */
  CpuCoreInfoResult getCpuCoreInfo();

  /**
   * Returns the CPU usage info
   *
   * @return the cpu usage info
   */
  CpuUsageInfoResult getCpuUsageInfo();

  /**
   * Returns the CPU speed info
   *
   * @return the cpu speed info
   */
  CpuSpeedInfoResult getCpuSpeedInfo();
}
