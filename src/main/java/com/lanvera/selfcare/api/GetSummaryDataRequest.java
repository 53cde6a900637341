/*
 * Names one KPI group by id; the id is set at construction and has no setter.
 */
package com.lanvera.selfcare.api;

/** The summary data request
 *
 *
 */
public class GetSummaryDataRequest {

    private String kpiGroupID;

    public GetSummaryDataRequest(String kpiGroupID) {

        this.kpiGroupID = kpiGroupID;

    }

    public String getKpiGroupID() {
        return kpiGroupID;
    }
}
