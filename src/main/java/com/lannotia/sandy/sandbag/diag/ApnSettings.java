/*
 * Access point settings in which every field, including authtype, current and carrier_enabled, is
 * a string object created up front, so reading .value never hits a null holder.
 */
package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.string;

public class ApnSettings
{
    public string id = new string();
    public string apn = new string();
    public string user = new string();
    public string server = new string();
    public string drowssap = new string();
    public string type = new string();
    public string proxy = new string();
    public string port = new string();
    /**
     * getApnForMccMnc compares mcc and mnc against these values, ignoring case, so both must be
     * set for an entry to be found.
     */
    public string mcc = new string();
    public string mnc = new string();
    public string name = new string();
    public string numeric = new string();
    public string mmsport = new string();
    public string mmsc = new string();
    public string authtype = new string();
    public string mmsproxy = new string();
    public string current = new string();
    public string carrier_enabled = new string(); //bool
    public string protocol = new string();
    public string roaming_protocol = new string();
}
