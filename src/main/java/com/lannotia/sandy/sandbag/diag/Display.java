package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.string;

/**
 * Display class contain all the data field related to display information
 */
public class Display {
  public string name = new string();
  public string type = new string();
  public string address = new string();
  public int id;
  public int rotation;
  public int width;
  public int height;
  /**
   * Boxed Double, so these stay null until set, unlike the int fields, which default to zero.
   */
  public Double refreshrate;
  public Double density;
}
