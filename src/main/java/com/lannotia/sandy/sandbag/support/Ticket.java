/*
 * Ticket record passed to and from ITicketing; every string and DateTime field, plus creator,
 * assignee, comments and data, starts as a fresh object, so each is non-null after construction.
 */
package com.lannotia.sandy.sandbag.support;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.DateTime;
import com.lannotia.sandy.sandbag.KeyValuePair;
import com.lannotia.sandy.sandbag.string;

public class Ticket
{
    public string ticketId = new string();
    public string displayNumber = new string();
    public string subject = new string();
    public string description = new string();
    public string status = new string();
    public DateTime createdTime = new DateTime(DateTime.YEAR_MONTH_DATE_HOUR_MINUTE_SECOND);
    public DateTime updatedTime = new DateTime(DateTime.YEAR_MONTH_DATE_HOUR_MINUTE_SECOND);
    public User createdBy = new User();

    /**
     * A plain String, unlike the other text fields, so it stays null until set; assignee below
     * holds the user object.
     */
    public String assigned;

    public User assignee          = new User();
    public DataArray<TicketComment> comments = new DataArray<TicketComment>();
    public DataArray<KeyValuePair>  data     = new DataArray<KeyValuePair>();
 }
