/*
 * Adds a comment to a ticket through the runtime's ticketing service, shows the user a long toast
 * with the outcome, and returns the service's HTTP status.
 */
package com.lannotia.sanskripts.sandy.support;

import com.lannotia.sandy.sandbag.HttpResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.string;
import com.lannotia.sandy.sandbag.support.TicketComment;

// Comment on the specified ticket
public class AddComment {
    public class In {
        public string ticketId = new string();
        public com.lannotia.sandy.sandbag.support.TicketComment comment = new TicketComment();

    }

    public class Out {

    }


    public int run(IRuntimeContext runtimeContext, In args, Out out) {
        HttpResult res;
        // Debug mode sends nothing and shows no toast, but still returns 200.
        if (runtimeContext.isDebugEnabled()) {
            return 200;
        } else {
            res = runtimeContext.getSupport().getTicketing().addComment(args.ticketId, args.comment);
            // Only 200 counts as success. Any other status, such as 201, gets the failure toast
            // and is still returned.
            if (res.httpStatus == 200) {
                runtimeContext.getInteractive().getDialog().showLongToast(new string("Ticket Comment Added "));
            }
            else {
                runtimeContext.getInteractive().getDialog().showLongToast(new string("Unable to add comment"));
            }
            return res.httpStatus;
        }
    }
}
