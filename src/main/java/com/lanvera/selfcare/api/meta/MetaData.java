/*
 * Holds the loaded meta data: alert definitions keyed by id, query definitions in insertion order,
 * and each query's KPI definitions keyed by query id. The getters return the live collections,
 * which AbstractDataSource fills in place.
 */
package com.lanvera.selfcare.api.meta;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MetaData {
	private Map<String,Map<String,KPIDef>> queryIdToKPIMap = new HashMap<String,Map<String,KPIDef>>();
	private List<QueryDef> queryDefs = new LinkedList<QueryDef>();
	private Map<String,AlertDef> alertDefs = new HashMap<String,AlertDef>();
	
	
	public MetaData(){
	}
	
	public Map<String, AlertDef> getAlertDefs() {
		return alertDefs;
	}
	
	/**
	 * Returns null for a query id that has no KPI map.
	 */
	public Map<String, KPIDef> getKPIDefinitions(String qID){
		return queryIdToKPIMap.get(qID);
	}
	
	public List<QueryDef> getQueryDefs(){
		return queryDefs;
	}
	
	public Map<String,Map<String,KPIDef>> getQueryIDToKPIMap(){
		return queryIdToKPIMap;
	}
	
}
