package com.lannotia.sandy.sandbag.diag;

/**
 * Class indicates the signal levels and quality of LTE network connection.
 */
public class LteSignal {
  /**
   * All readings default to zero until a reading fills them.
   */
  public int strength;
  public int rsrp;
  public int rsrq;
  public int rssnr;
  public int dbm;
  public int asu;
  public int level;
  public int cqi;
}
