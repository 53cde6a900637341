package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.SResult;

/**
 * Class contains the CPU usage information list
 */
public class CpuInfoUsageListResult extends SResult<CpuUsageInfoList> {

  /** CpuInfoUsageListResult constructor to assign an empty cpuUsageInfoList */
  public CpuInfoUsageListResult() {
    // The payload starts as a new CpuUsageInfoList with every field at zero, never null.
    super(new CpuUsageInfoList());
  }
}
