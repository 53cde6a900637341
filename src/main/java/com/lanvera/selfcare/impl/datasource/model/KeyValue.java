/*
 * Mutable pair of a key string and a value string, both null until set.
 */
package com.lanvera.selfcare.impl.datasource.model;

public final class KeyValue {

	private String key;
	private String value;
	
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
}
