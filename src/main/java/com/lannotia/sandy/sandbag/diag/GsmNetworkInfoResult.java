package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.SResult;

/**
 * GsmNetworkInfoResult assigns GsmNetworkInfo data of gsm network info class
 */
public class GsmNetworkInfoResult extends SResult<GsmNetworkInfo> {

  /** GsmNetworkInfoResult constructor to assign an empty gsmNetworkInfo */
  public GsmNetworkInfoResult() {
    // The payload starts as a GsmNetworkInfo with all fields zero, never null.
    super(new GsmNetworkInfo());
  }
}
