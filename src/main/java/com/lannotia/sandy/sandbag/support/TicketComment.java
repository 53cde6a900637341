/*
 * One ticket comment with text, author, time and attachments; author, time and the attachment list
 * start as fresh objects.
 */
package com.lannotia.sandy.sandbag.support;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.DateTime;

public class TicketComment
{
    public String commentId;
    public String content;
    public User createdBy = new User();
    public DateTime createdTime = new DateTime(DateTime.YEAR_MONTH_DATE_HOUR_MINUTE_SECOND);
    public DataArray<Attachment> attachments = new DataArray<Attachment>();
}
