/*
 * Describes one usage detail: a name, a title, a boolean flag, two parameter maps and a list of
 * UsageRow objects. Each collection is created by its first add call, so its getter returns null
 * until then.
 */
package com.lanvera.selfcare.impl.datasource.model;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class UsageDetail {

	private String name;
	private String title;
	private boolean flag;
	/**
	 * A HashMap, so iteration order is unspecified; a repeated key replaces the earlier value.
	 */
	private Map<String, String> params;
	/**
	 * A LinkedHashMap created by addOrderedParam; iteration follows first insertion, and adding a
	 * key again changes its value but not its position.
	 */
	private Map<String, String> orderedParams; // Ordered
	private List<UsageRow> rows;

	private void setRows(List<UsageRow> rows) {
		this.rows = rows;
	}

	private void setParams(Map<String, String> params) {
		this.params = params;
	}

	private void setOrderedParams(Map<String, String> orderedParams) {
		this.orderedParams = orderedParams;
	}

	public String getName() {
		return name;
	}

	public List<UsageRow> getRows() {
		return rows;
	}

	public void addRow(UsageRow row) {
		if (rows == null) {
			rows = new LinkedList<UsageRow>();
		}
		rows.add(row);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addParam(String key, String value) {

		if (params == null) {
			params = new HashMap<String, String>();
		}

		params.put(key, value);
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isFlag() {
		return flag;
	}

	public void addOrderedParam(String key, String value) {

		if (orderedParams == null) {
			orderedParams = new LinkedHashMap<String, String>();
		}

		orderedParams.put(key, value);
	}

	public Map<String, String> getParams() {
		return params;
	}

	public Map<String, String> getOrderedParams() {
		return orderedParams;
	}

}
