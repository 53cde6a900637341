package com.lannotia.sandy.sandbag.diag;

/**
 * Class indicates the signal levels and quality for a 2G/3G (GSM) connection.
 */
public class GsmSignal {
  /**
   * All fields default to zero until a signal reading fills them.
   */
  public int bitErrorRate;
  public int strength;
  public int asu;
  public int level;
  public int dbm;
}
