/*
 * A result wrapper around one EventData, passed straight to the base constructor.
 */
package com.lannotia.sandy.sandbag.analytics;

import com.lannotia.sandy.sandbag.SResult;

public class EventDataResult extends SResult< EventData >
{
    public EventDataResult( EventData eventData )
    {
        super( eventData );
    }
}
