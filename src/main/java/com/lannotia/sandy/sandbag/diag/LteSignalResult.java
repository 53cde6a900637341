package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.SResult;

/**
 * LteSignalResult assigns LteSignal data of LTE signal class
 */
public class LteSignalResult extends SResult<LteSignal> {

  /** LteSignalResult constructor to assign an empty lteSignal */
  public LteSignalResult() {
    // The payload starts as an all-zero LteSignal rather than null.
    super(new LteSignal());
  }
}
