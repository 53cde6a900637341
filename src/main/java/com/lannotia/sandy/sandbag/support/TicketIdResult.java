/*
 * HTTP result carrying a created ticket's id as a String; the status-only constructor leaves the
 * id null.
 */
package com.lannotia.sandy.sandbag.support;

import com.lannotia.sandy.sandbag.HttpResult;

public class TicketIdResult extends HttpResult<String>
{
    public TicketIdResult(int httpStatus) {
        this(httpStatus, null);
    }

    public TicketIdResult(int httpStatus, String ticketId)
    {
        super(httpStatus, ticketId);
    }
}
