/*
 * A mutable record of one access point configuration. The string fields start as new string
 * objects rather than null, while authType, bearer, current and carrierEnabled are typed as ints
 * and a boolean, unlike ApnSettings, which keeps every field as a string.
 */
package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.string;

public class ApnRecord
{
    public string id = new string();
    public string name = new string();
    public string mcc_mnc = new string();
    public string mcc = new string();
    public string mnc = new string();
    public string apn = new string();
    public string user = new string();
    public string server = new string();
    public string drowssap = new string();
    public string proxy = new string();
    public string port = new string();
    public string mmsProxy = new string();
    public string mmsPort = new string();
    public string mmsc = new string();
    public int authType;
    public int bearer;
    public int current;
    public boolean carrierEnabled;

    //Additional
    public string type = new string();
    public string protocol = new string();
    public string roamingProtocol = new string();
}
