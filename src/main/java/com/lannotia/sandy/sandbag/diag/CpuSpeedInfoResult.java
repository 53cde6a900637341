package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.SResult;

/**
 * CpuSpeedInfoResult assigns cpuSpeed data of CPU speed class
 */
public class CpuSpeedInfoResult extends SResult<CpuSpeed> {

  /** CpuSpeedInfoResult constructor to assign an empty cpuSpeed */
  public CpuSpeedInfoResult() {
    // The payload starts as an empty CpuSpeed rather than null, before any data is filled.
    super(new CpuSpeed());
  }
}
