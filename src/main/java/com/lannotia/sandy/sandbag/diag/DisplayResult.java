package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.SResult;

/**
 * DisplayResult assigns display data of display class
 */
public class DisplayResult extends SResult<Display> {
  /** DisplayResult() constructor to assign an empty display */
  public DisplayResult() {
    // The payload starts as an empty Display whose refreshrate and density are still null.
    super(new Display());
  }
}
