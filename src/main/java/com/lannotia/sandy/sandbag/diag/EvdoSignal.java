package com.lannotia.sandy.sandbag.diag;

/**
 * Class indicates the signal levels and quality of an EVDO network.
 */
public class EvdoSignal {
  /**
   * All readings default to zero until filled, so zero may also mean unset.
   */
  public int ecio;
  public int snr;
  public int asu;
  public int level;
  public int dbm;
}
