/*
 * Ticketing-type notification with key/value entries and a count; with count 2 its text reads "2
 * New Ticket status available".
 */
package com.lannotia.sandy.sandbag.support;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.KeyValuePair;
import com.lannotia.sandy.sandbag.SandyNotification;

public class TicketNotification extends SandyNotification.ISandyNotification
{
    public DataArray<KeyValuePair> ticketNots = new DataArray<KeyValuePair>();
    public int count;

    public TicketNotification()
    {
        super(SandyNotification.Type.Ticketing);
    }

    @Override
    public String getSystemNotification()
    {
        return String.format("%d New Ticket status available", count);
    }
}
