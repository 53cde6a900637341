package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.SResult;

/**
 * NetworkUsageResult assigns an empty network usage data
 */
public class NetworkUsageResult extends SResult<NetworkUsage> {
  public NetworkUsageResult() {
    // The payload starts as a NetworkUsage with both values zero, not null.
    super(new NetworkUsage());
  }
}
