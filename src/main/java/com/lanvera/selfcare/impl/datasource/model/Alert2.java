/*
 * Holds one alert's type, name and message together with its AlertDetail list. addDetail creates
 * the list on first use, so getDetails returns null until a detail has been added; details keep
 * the order in which they were added.
 */
package com.lanvera.selfcare.impl.datasource.model;

import java.util.LinkedList;
import java.util.List;

public final class Alert2 {


	private String type;
	private List<AlertDetail> details;
	
	private String message;
	private String name;
	
	private void setDetails(List<AlertDetail> details) {
		this.details = details;
	}
	
	private String getType() {
		return type;
	}
	
	public List<AlertDetail> getDetails() {
		return details;
	}

	public void addDetail(AlertDetail detail) {
		if (details==null) {
			details = new LinkedList<AlertDetail>();
		}
		details.add(detail);
	}
	
	public void setName(String id) {
		this.name = id;
	}
	public String getName() {
		return name;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	public String getMessage() {
		return message;
	}

	 
	public void setType(String type) {
	 
		this.type = type;
		
	}
	
}
