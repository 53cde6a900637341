/*
 * Contract for the ticketing service: fetch one ticket or a page of tickets for an enrollment,
 * create a ticket and get back its id, add comments, change status along with a comment, and
 * handle pending TicketNotification data.
 */
package com.lannotia.sandy.sandbag.support;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.HttpResult;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.string;

public interface ITicketing
{

    TicketResult getTicket( string ticketId);

    TicketListResult getTicketList( int pageNumber, int pageSize, int enrollmentId);

    TicketIdResult createTicket( Ticket ticket);

    HttpResult addComment( string ticketId, TicketComment comment);

    HttpResult changeStatus( string ticketId, string status, TicketComment comment);

    TicketNotification getPendingNotifications();

    NumericResult getPendingNotificationsCount();

    NumericResult getTicketNotificatinCount();

    BooleanResult clearNotifications();

    HttpResult enableNotifications( DataArray<string> ticketIds);
    /**
     * Unlike enableNotifications, this call takes a timeToWait value alongside the ticket ids.
     */
    HttpResult disableNotifications( DataArray<string> ticketIds, long timeToWait);
}
