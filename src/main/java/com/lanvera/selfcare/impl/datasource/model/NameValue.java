/*
 * Mutable pair of a name string and a value string, both null until set.
 */
package com.lanvera.selfcare.impl.datasource.model;

public final class NameValue {
	
	private String name;
	private String value;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	} 
}
