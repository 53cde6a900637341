/*
 * HTTP result carrying a page of IncidentSummary items; the one-argument constructor supplies an
 * empty DataArray instead of null.
 */
package com.lannotia.sandy.sandbag.support;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.HttpResult;

public class IncidentListResult extends HttpResult<DataArray<IncidentSummary>> {
    public IncidentListResult(int httpStatus) {
        super(httpStatus, new DataArray<IncidentSummary>());
    }

    public IncidentListResult(int httpStatus, DataArray<IncidentSummary> incidents) {
        super(httpStatus, incidents);
    }
}
