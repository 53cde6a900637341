/*
 * Wraps a list of SummaryRow items and a MetaData2 object; of the two, only the rows can be
 * reached from outside.
 */
package com.lanvera.selfcare.impl.datasource.model;

import com.lanvera.selfcare.api.SummaryRow;

import java.util.ArrayList;
import java.util.List;

public final class SummaryResponse {

	private List<SummaryRow> rows;
	private MetaData2 metaData;
	
	private void setMetaData(MetaData2 meta) {
		this.metaData = meta;
	}
	
	private MetaData2 getMetaData() {
		return metaData;
	}
	
	private void setRows(List<SummaryRow> rows) {
		this.rows = rows;
	}
	
	/**
	 * Never returns null: an empty list is created on first call, and callers add rows through the
	 * returned list.
	 */
	public List<SummaryRow> getRows() {
		if (rows == null) {
			rows = new ArrayList<SummaryRow>();
		}
		return rows;
	}
}
