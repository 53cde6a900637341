/*
 * Three device times (epoch time, real time and up time), each starting as a new DateTime.
 */
package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.DateTime;

public class Clock
{
    public DateTime epochTime = new DateTime();
    public DateTime realTime = new DateTime();
    public DateTime upTime = new DateTime();
}
