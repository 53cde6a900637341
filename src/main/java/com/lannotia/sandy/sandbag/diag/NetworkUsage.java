package com.lannotia.sandy.sandbag.diag;

/**
 * Class contains the network usage information
 */
public class NetworkUsage {
  /**
   * rxMib and txMib both start at zero until filled.
   */
  public long rxMib;
  public long txMib;
}
