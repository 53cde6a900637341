/*
 * Full incident record returned inside IncidentResult; creator, creation time, notes and
 * activities start as fresh objects, so they are non-null after construction, while the text
 * fields and read start null.
 */
package com.lannotia.sandy.sandbag.support;

import com.lannotia.sandy.sandbag.Bool;
import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.DateTime;

public class Incident
{
    public String incidentid;
    public String subject;
    public String summary;
    public DateTime createdtime = new DateTime(DateTime.YEAR_MONTH_DATE_HOUR_MINUTE_SECOND);
    public User createdby     = new User();
    public String details;

    public String          status;
    public Bool            read;

    public DataArray<IncidentNote>     notes = new DataArray<IncidentNote>();
    public DataArray<IncidentActivity> activities = new DataArray<IncidentActivity>();
 }
