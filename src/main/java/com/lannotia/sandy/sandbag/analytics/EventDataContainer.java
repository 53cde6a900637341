/*
 * Groups analytics events under one signature, one time and a device description; the event array
 * starts as a new instance rather than null.
 */
package com.lannotia.sandy.sandbag.analytics;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.DateTime;
import com.lannotia.sandy.sandbag.string;

public class EventDataContainer
{
    public string signature;
    public DateTime time;
    public string os;
    public string uuid;
    public string make;
    public string model;
    public DataArray< EventData > data = new DataArray<>();
}
