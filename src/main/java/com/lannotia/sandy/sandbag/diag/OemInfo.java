/*
 * Groups the device maker and hardware identity fields as string values, each given its own
 * instance so a new OemInfo has no null field.
 */
package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.string;

/**
 * OEM information class contains OEM data field
 */
public class OemInfo {
  public string manufacturer = new string();
  public string brand = new string();
  public string model = new string();
  public string product = new string();
  public string device = new string();
  public string board = new string();
  public string hardware = new string();
  public string serial = new string();
}
