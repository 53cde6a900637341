/*
 * Carries MMS id, proxy, port and mmsc as string fields, none null at construction.
 */
package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.string;

public class MmsSettings {
  public string id = new string();
  public string mmsProxy = new string();
  public string mmsPort = new string();
  public string mmsc = new string();
}
