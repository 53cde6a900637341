package com.lanvera.selfcare.api.meta;

/**
 * Definition of an alert, from the server's meta data.
 */
public class AlertDef {
	private String id;
	private String description;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
