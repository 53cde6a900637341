/*
 * Wraps a NetworkType result whose value starts as Unknown until it is set.
 */
package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.SResult;

public class NetworkTypeResult extends SResult<NetworkType> {
  public NetworkTypeResult() {
    super(NetworkType.Unknown);
  }
}
