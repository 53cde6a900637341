/*
 * Integer codes for analytics event types, kept as plain int constants to match the int type field
 * of EventData.
 */
package com.lannotia.sandy.sandbag.analytics;

public class EventTypes
{
    /**
     * Performance is the only code in the 100 range; the other codes run consecutively from 301 to
     * 310.
     */
    public static final int Performance = 101;
    public static final int Acceptance = 301;
    public static final int Rating = 302;
    public static final int Visit = 303;
    public static final int Coach = 304;
    public static final int GuideCoach = 305;
    public static final int AdvanceGuideCoach = 306;
    public static final int IqiBattery = 307;
    public static final int FixTime = 308;
    public static final int IqiAlerts = 309;
    public static final int ProActiveAlerts = 310;
}
