package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.SResult;

/**
 * MemoryInfoResult assigns memory of memory info class
 */
public class MemoryInfoResult extends SResult<MemoryInfo> {

  /** MemoryInfoResult constructor to assign an empty memory info */
  public MemoryInfoResult() {
    // The payload starts with free and total both zero, never null.
    super(new MemoryInfo());
  }
}
