/*
 * Holds the UsageDetail list. getUsageDetails and addUsageDetail both create the list when it is
 * absent, so the getter never returns null and the two can be called in any order.
 */
package com.lanvera.selfcare.impl.datasource.model;

import java.util.ArrayList;
import java.util.List;

public final class UsageDetailList {

	private List<UsageDetail> usageDetails;
	private MetaData2 metaData;
 
	private void setMetaData(MetaData2 meta) {
		this.metaData = meta;
	}
	
	private MetaData2 getMetaData() {
		return metaData;
	}

	public List<UsageDetail> getUsageDetails() {
		if (usageDetails == null) {
			usageDetails = new ArrayList<UsageDetail>();
		}
		return usageDetails;
	}

 

	public void addUsageDetail(UsageDetail usageDetail) {
		if (usageDetails == null) {
			usageDetails = new ArrayList<UsageDetail>();
		}
		usageDetails.add(usageDetail);
	}
}
