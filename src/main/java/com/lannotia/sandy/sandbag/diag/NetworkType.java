package com.lannotia.sandy.sandbag.diag;

/**
 * Enum with active network values
 */
public enum NetworkType {
  /**
   * Declaration order fixes the ordinals, and Unknown is the NetworkTypeResult default.
   */
  Unknown,
  Mobile,
  Wifi;
}
