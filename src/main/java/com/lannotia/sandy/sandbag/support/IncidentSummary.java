/*
 * Lighter incident record for list pages, with ids, times, link, text and read flag all starting
 * null.
 */
package com.lannotia.sandy.sandbag.support;

import com.lannotia.sandy.sandbag.Bool;
import com.lannotia.sandy.sandbag.DateTime;

public class IncidentSummary
{
    public String incidentId;
    public String resolved;
    public DateTime createdtime;
    public DateTime updatedtime;
    public String incidentUrl;
    public String subject;
    public String summary;
    public Bool read;
}
