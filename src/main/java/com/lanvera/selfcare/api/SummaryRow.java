package com.lanvera.selfcare.api;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A KPI query consists of a set of @SummaryRow
 * For example, a query may consist the values of
 * SignalStrength and resetCount
 * grouped by  OsVersion, DeviceModel for the last 3 months. 
 * The first summary row could be for OsVersion 1.2, DeviceModel 1:
 * 
 * 		SummaryRow{
 * 			queryAttributes [{OsVersion, 1.2}, {DeviceModel,1}]
 * 		}
 * 
 * 		kpis [
 * 			{id:deviceQuality.CallFailureRate, value:.002},
 * 			{id:usageCharacteristics.RatMix, value:{1000,{2000},{1000}}
 * 		] 
 * }
 *
 */
public class SummaryRow {
  /**
  	Query Keys are attributes of the query 
   */
  private Map<String,String> queryKeys = new LinkedHashMap<String,String>();
  
  /**
  	KPIs key is the KPI identifier, <kpiGroupID>.<kpiID>, e.g. deviceQuality.CallFailureRate
   */
  private Map<String,KPI> kpis = new LinkedHashMap<String,KPI>();
    
    /**
     * A repeated id replaces the earlier KPI but keeps its original position in iteration order.
     */
    public void addKPI(String id, KPI kpi) {
        kpis.put(id, kpi);
    }
    
    public void addQueryKey(String id, String key) {
        queryKeys.put(id,key);
    }
    /**
     * Returns null for an unknown id.
     */
    public KPI getKPI(String id) {
        return kpis.get(id);
    }

    /**
     * A new list on each call. Changing the list does not alter this row, but the KPI objects are
     * shared.
     */
    public List<KPI> getKPIList() {
        return new LinkedList<KPI>(kpis.values());
    }

    /**
     * Returns the live map. Changes made by the caller change this row.
     */
    public Map<String,KPI> getKPIs() {
        return kpis;
    }

    public Map<String,String> getQueryKeys() {
        return queryKeys;
    }

    public void setKPIs(Map<String,KPI> kpis) {
        this.kpis = kpis;
    }


    public void setQueryKeys(Map<String,String> queryKeys) {
        this.queryKeys = queryKeys;
    }

    @Override
    public String toString() {
        return "SummaryRow, " + "\nqueryKeys=" + queryKeys + ", \nkpis=" + kpis.values() ;
    }
}
