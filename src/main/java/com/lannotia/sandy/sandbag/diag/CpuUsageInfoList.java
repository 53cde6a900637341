package com.lannotia.sandy.sandbag.diag;

/**
 * CPU usage information list contains CPU usage information data fields
 */
public class CpuUsageInfoList {
  /**
   * Fields mirror CpuUsageInfo one for one, and all default to zero.
   */
  public int processes;
  public int percentUtil;
  public int percentIdle;
  public int percentUser;
  public int percentSystem;
}
