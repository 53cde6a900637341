/*
 * HTTP result holding an Incident; the status-only constructor supplies a new, empty Incident.
 */
package com.lannotia.sandy.sandbag.support;

import com.lannotia.sandy.sandbag.HttpResult;

public class IncidentResult extends HttpResult<Incident>
{
    public IncidentResult(int httpStatus)
    {
        this(httpStatus, new Incident());
    }

    public IncidentResult(int httpStatus, Incident incident)
    {
        super(httpStatus, incident);
    }
}
