/*
 * One usage row: a name, a title and an insertion-ordered map of values.
 */
package com.lanvera.selfcare.impl.datasource.model;

import java.util.LinkedHashMap;
import java.util.Map;

public final class UsageRow {

	private String name;
	private String title;
	private Map<String, Object> values = new LinkedHashMap<String, Object>();

	/**
	 * Returns this so calls can be chained; a repeated key replaces the value but keeps its first
	 * position.
	 */
	public UsageRow putValue(String key, String value) {
		values.put(key, value);
		return this;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Map<String, Object> getValues() {
		return values;
	}
}
