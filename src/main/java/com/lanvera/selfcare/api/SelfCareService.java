package com.lanvera.selfcare.api;

import com.lanvera.selfcare.api.meta.MetaData;

import java.util.List;

/**
 * The SelfCare service includes the following functions:
 * 
 * 1. Gets a list of alerts to be displayed on the UI.
 * 2. Allows to send feedback to the service on how the user responded to alerts.
 * 3. Get summary data of KPIs
 * 4. Get meta data of KPI Groups, KPIs, Queries.
 */
public interface SelfCareService {

    /**
     * Whether untriggered alerts are included depends on the request's returnUntriggered flag.
     */
    public List<Alert> getAlerts(GetAlertsRequest request) throws SelfCareSDKException;

    /**
     * Reports how the user acted on an alert identified by af's alertId.
     */
    public void sendAlertFeedback(AlertFeedback af) throws SelfCareSDKException;

    public MetaData getMetaData() throws SelfCareSDKException;

    /** Returns the data for a KPI Group as rows of data hydrated with KPIs to be displayed on the UI.
     */
    public SummaryData getSummaryData(GetSummaryDataRequest request) throws SelfCareSDKException;
}
