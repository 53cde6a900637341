package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.string;

/**
 * CPU speed information class contains CPU speed data field
 */
public class CpuSpeed {
  /**
   * Starts as a new string, so a fresh CpuSpeed never holds null here.
   */
  public string cpuSpeed = new string();
}
