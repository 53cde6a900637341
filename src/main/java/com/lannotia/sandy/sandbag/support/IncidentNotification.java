/*
 * Bulletins-type notification with key/value entries and a count that fills its system
 * notification text.
 */
package com.lannotia.sandy.sandbag.support;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.KeyValuePair;
import com.lannotia.sandy.sandbag.SandyNotification;

public class IncidentNotification extends SandyNotification.ISandyNotification
{
    public DataArray<KeyValuePair> incidentNots = new DataArray<KeyValuePair>();
    public int count;

    public IncidentNotification()
    {
        super(SandyNotification.Type.Bulletins);
    }

    @Override
    public String getSystemNotification()
    {
        // With count 4 this yields "4 New Service Bulletin(s) available".
        return String.format("%d New Service Bulletin(s) available", count);
    }

}
