/*
 * One note on an incident; creator and creation time start as fresh objects.
 */
package com.lannotia.sandy.sandbag.support;

import com.lannotia.sandy.sandbag.DateTime;

public class IncidentNote
{
    public String noteid;
    public User createdby = new User();
    public DateTime createdtime = new DateTime(DateTime.YEAR_MONTH_DATE_HOUR_MINUTE_SECOND);

    public String summary;
    public String content;
};
