/*
 * One analytics event: a type code, an id, a numeric value and a time.
 */
package com.lannotia.sandy.sandbag.analytics;

import com.lannotia.sandy.sandbag.string;

public class EventData
{
    public int type;
    public string id;
    public double data;
    public long time;
}
