package com.lannotia.sandy.sandbag.diag;

/**
 * CPU usage information class contains CPU usage information data field
 */
public class CpuUsageInfo {
  /**
   * All fields default to zero until filled, so zero may also mean unset.
   */
  public int processes;
  public int percentUtil;
  public int percentIdle;
  public int percentUser;
  public int percentSystem;
}
