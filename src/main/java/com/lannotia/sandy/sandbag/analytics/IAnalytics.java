/*
 * Records guide steps, user actions, states and raw events for analytics, offers an upload that
 * returns a number, and looks up one event by integer id and uuid.
 */
package com.lannotia.sandy.sandbag.analytics;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.KeyValuePair;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.SResult;
import com.lannotia.sandy.sandbag.string;

public interface IAnalytics
{
    // UI update
    void updateGuideAction( string printName, string id, string stepId, DataArray< KeyValuePair > attributeValues, boolean queue, String signature );
    /**
     * Each recording call takes a queue flag, and every call except traceEvent also takes a
     * signature.
     */
    SResult updateAction( string printName, DataArray< KeyValuePair > attributeValues, boolean queue, String signature );
    SResult updateState( string printName, DataArray< KeyValuePair > attributeValues, boolean queue, String signature );
    SResult traceEvent( EventData eventData, boolean queue );

    // Query
    NumericResult upload();
    EventDataResult queryEventData( int id, string uuid );
}
