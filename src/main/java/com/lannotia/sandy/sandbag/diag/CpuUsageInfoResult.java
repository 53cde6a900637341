package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.SResult;

/**
 * CpuUsageInfoResult assigns cpuUsageInfo data of CPU usage info class
 */
public class CpuUsageInfoResult extends SResult<CpuUsageInfo> {

  /** CpuUsageInfoResult constructor to assign an empty cpuUsageInfo */
  public CpuUsageInfoResult() {
    // The payload starts as an all-zero CpuUsageInfo rather than null.
    super(new CpuUsageInfo());
  }
}
