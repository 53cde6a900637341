/*
 * Integer cell fields (bsLatitude, bsLongitude, mcc, mnc, sid, nid and bsId), plus bandclass and
 * channel kept as strings.
 */
package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.string;

public class CdmaNetworkInfo
{
    public int bsLatitude;
    public int bsLongitude;
    public int mcc;
    public int mnc;
    public int sid;
    public int nid;
    public int bsId;
    public string bandclass = new string();
    public string channel = new string();
}
