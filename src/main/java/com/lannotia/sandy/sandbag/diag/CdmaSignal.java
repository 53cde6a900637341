/*
 * CDMA signal readings as integers: level, dbm, ecio and asu.
 */
package com.lannotia.sandy.sandbag.diag;

public class CdmaSignal
{
    public int level;
    public int dbm;
    public int ecio;
    public int asu;
}
