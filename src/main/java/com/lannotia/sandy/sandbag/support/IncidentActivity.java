/*
 * One status change on an incident, with modifier and time preset to fresh objects.
 */
package com.lannotia.sandy.sandbag.support;

import com.lannotia.sandy.sandbag.DateTime;

public class IncidentActivity
{
    public DateTime modifiedTime = new DateTime(DateTime.YEAR_MONTH_DATE_HOUR_MINUTE_SECOND);
    public User modifiedBy    = new User();
    public String status;
}
