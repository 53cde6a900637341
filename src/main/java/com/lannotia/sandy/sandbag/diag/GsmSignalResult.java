package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.SResult;

/**
 * GsmSignalResult assigns GsmSignal data of gsm signal class
 */
public class GsmSignalResult extends SResult<GsmSignal> {

  /** GsmSignalResult constructor to assign an empty gsmSignal */
  public GsmSignalResult() {
    // The payload starts as an all-zero GsmSignal rather than null.
    super(new GsmSignal());
  }
}
