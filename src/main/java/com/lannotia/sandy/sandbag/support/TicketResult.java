/*
 * HTTP result holding a Ticket; the status-only constructor supplies a new, empty Ticket.
 */
package com.lannotia.sandy.sandbag.support;

import com.lannotia.sandy.sandbag.HttpResult;

public class TicketResult extends HttpResult<Ticket>
{
    public TicketResult(int httpStatus)
    {
        this(httpStatus, new Ticket());
    }

    public TicketResult(int httpStatus, Ticket ticket)
    {
        super(httpStatus, ticket);
    }
}
