/*
 * Collects Alert2 objects and NameValue details in two lists that are created on the first add
 * call, so getAlerts and getDetails return null until then. Both lists keep insertion order and
 * accept duplicates.
 */
package com.lanvera.selfcare.impl.datasource.model;

import java.util.LinkedList;
import java.util.List;

public final class AlertsResponse {

	private List<Alert2> alerts;
	private List<NameValue> details;
	
	private void setAlerts(List<Alert2> alerts) {
		this.alerts = alerts;
	}
	
	private void setDetails(List<NameValue> details) {
		this.details = details;
	}
	

	public List<Alert2> getAlerts() {
		return alerts;
	}
	
	public void addDetail(NameValue detail) {
		if (details==null) {
			details = new LinkedList<NameValue>();
		}
		details.add(detail);
	}
	
	public void addAlert(Alert2 alert) {
		
		if (alerts == null) {
			alerts = new LinkedList<Alert2>();
		}
		
		alerts.add(alert);
		
	}

	public List<NameValue> getDetails() {
		return details;
	}


}
