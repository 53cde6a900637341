package com.lannotia.sandy.sandbag.diag;

/**
 * Class indicates the location parameters of a GSM network connection.
 */
public class GsmNetworkInfo {
  /**
   * All four fields default to zero until a reading fills them.
   */
  public int cellID;
  public int lac;
  public int mcc;
  public int mnc;
}
