/*
 * Plain holder for one alert detail's key, value, label and kind strings, all null until set
 * through their public setters.
 */
package com.lanvera.selfcare.impl.datasource.model;

public final class AlertDetail {
	
	private String key;
	private String value;
	private String label;
	private String kind;
	
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}	
	
	public String getKind() {
		return kind;
	}
	public void setKind(String kind) {
		this.kind = kind;
	}
	
	
}
