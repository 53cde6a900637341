/*
 * HTTP result holding a list of tickets; the status-only constructor supplies an empty DataArray
 * rather than null.
 */
package com.lannotia.sandy.sandbag.support;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.HttpResult;

public class TicketListResult extends HttpResult<DataArray<Ticket>>
{
    public TicketListResult(int httpStatus) {
        this(httpStatus, new DataArray<Ticket>());
    }

    public TicketListResult(int httpStatus, DataArray<Ticket> tickets)
    {
        super(httpStatus, tickets);
    }
}
