/*
 * Implements the SDK service operations on top of an AbstractDataSource, which a subclass must
 * assign to dataSource before any call. Each operation gets a device id from the subclass, passes
 * it to the data source, maps the parsed model objects into API objects, and wraps any failure in
 * SelfCareSDKException, including runtime ones. getDeviceId supplies the id used for alerts and
 * summary data, and getPlainDeviceId supplies the id used for feedback. Meta data requests and
 * cache clearing go straight to the data source.
 */
package com.lanvera.selfcare.impl;

import com.lanvera.selfcare.api.Alert;
import com.lanvera.selfcare.api.AlertFeedback;
import com.lanvera.selfcare.api.FaultSignature;
import com.lanvera.selfcare.api.GetAlertsRequest;
import com.lanvera.selfcare.api.GetSummaryDataRequest;
import com.lanvera.selfcare.api.SelfCareSDKException;
import com.lanvera.selfcare.api.SelfCareService;
import com.lanvera.selfcare.api.SummaryData;
import com.lanvera.selfcare.api.meta.MetaData;
import com.lanvera.selfcare.impl.datasource.AbstractDataSource;
import com.lanvera.selfcare.impl.datasource.model.SummaryResponse;
import com.lanvera.selfcare.impl.datasource.model.UsageDetail;
import com.lanvera.selfcare.impl.datasource.model.UsageDetailList;
import com.lanvera.selfcare.impl.datasource.model.UsageRow;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class AbstractSelfCareService implements SelfCareService {

	protected AbstractDataSource dataSource;
	
	/**
	 * Clear the local cache in Self Care Manager SDK. This will cause a new meta data retrieval
	 * from IQ.Agent Self Care Services.
	 */
	public void clearCache(){
		dataSource.clearCache();
	}
	
	@Override
	public List<Alert> getAlerts(GetAlertsRequest req)throws SelfCareSDKException{
		List<Alert> alerts = new LinkedList<Alert>();
		Alert a = null;
		try{
			UsageDetailList alertsResponse = dataSource.fetchAlerts(getDeviceId(), req.isReturnUntriggered());
			for (UsageDetail ud : alertsResponse.getUsageDetails()) {
				a = new Alert();
				a.setId(ud.getName());
				a.setMessage(ud.getTitle());
				// The parsed flag becomes the triggered state, and the parsed title becomes the
				// message.
				a.setTriggered(ud.isFlag());
				if (ud.getParams() != null) {
					for (String name : ud.getParams().keySet())
						a.addParameter(name, ud.getParams().get(name));
				}
				// Ordered params come from the dimension elements of the response and become
				// dimensions, in the iteration order of the map the model returns.
				if (ud.getOrderedParams() != null) {
					for (String name : ud.getOrderedParams().keySet())
						a.addDimension(name, ud.getOrderedParams().get(name));
				}
				if (ud.getRows() != null) {
					for (UsageRow ur : ud.getRows()) {
						// Each UsageRow becomes one fault signature, built from the row's name and
						// title, with the row's values as its params.
						FaultSignature sig = new FaultSignature(ur.getName(), ur.getTitle());						
						sig.setParams(ur.getValues());
						a.addFaultSignature(sig);
					}
				}
				alerts.add(a);
			}
		}catch(Exception e){
			throw new SelfCareSDKException("Error retrieving Alerts from server", e);
		}
		return alerts;
	}
	
	abstract String getDeviceId();
	
	@Override
	public MetaData getMetaData() throws SelfCareSDKException{
		return dataSource.getMetaData();
	}
	
	abstract String getPlainDeviceId();
	
	@Override
	public SummaryData getSummaryData(GetSummaryDataRequest request) throws SelfCareSDKException {
		SummaryData summaryData = new SummaryData();
		try{
			// The RuntimeException is caught just below and rewrapped, so a request without a KPI
			// group id also surfaces as SelfCareSDKException.
			if (request.getKpiGroupID()==null){
				throw new RuntimeException("getSummaryData, request missing kpiGroupID!");
			}
			SummaryResponse resp = dataSource.fetchSummaryData(request.getKpiGroupID(), getDeviceId());
			summaryData.setSummaryRows( resp.getRows() );
		}catch(Exception e){
			throw new SelfCareSDKException("Error retrieving KPI Values from server", e);
		}
		return summaryData;
	}
	
	@Override
	public void sendAlertFeedback(AlertFeedback feedback) throws SelfCareSDKException {
		try{
			// Feedback uses the unencrypted id, even where getDeviceId would return an encrypted
			// one.
			String deviceID = getPlainDeviceId();
			dataSource.sendFeedback(feedback, deviceID);
			Map<String, AlertFeedback> deviceIdToFeedbackMap = new HashMap<String,AlertFeedback>();
			deviceIdToFeedbackMap.put(deviceID, feedback);
		}catch(Exception e){
			throw new SelfCareSDKException("Error when sending feedback to server", e);
		}
	}
	
	
}
