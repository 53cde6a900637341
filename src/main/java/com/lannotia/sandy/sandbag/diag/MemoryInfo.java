package com.lannotia.sandy.sandbag.diag;

/**
 * Memory information class contains available & total RAM of the device
 */
public class MemoryInfo {
  /**
   * Both default to zero until filled, and long holds values past int range.
   */
  public long free;
  public long total;
}
