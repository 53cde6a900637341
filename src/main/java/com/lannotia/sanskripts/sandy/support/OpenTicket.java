/*
 * Builds a ticket from the given subject and description, submits it to the ticketing service,
 * shows a toast with the result, and returns the service's HTTP status.
 */
package com.lannotia.sanskripts.sandy.support;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.string;
import com.lannotia.sandy.sandbag.support.Ticket;
import com.lannotia.sandy.sandbag.support.TicketIdResult;

// Creates a new support ticket with the specified subject and description
public class OpenTicket {

    public class Out {
        public string ticketId;

    }

    public class In {
        public string subject = new string();
        public string description = new string();
    }

    public int run(IRuntimeContext runtimeContext, In args, Out out) {
        TicketIdResult res;
        if (runtimeContext.isDebugEnabled()) {
            return 200;
        } else {
            // Only subject and description are filled in; the other Ticket fields keep their
            // defaults.
            Ticket ticket = new Ticket();
            ticket.subject = args.subject;
            ticket.description = args.description;
            res = runtimeContext.getSupport().getTicketing().createTicket(ticket);
            if (res.httpStatus == 200) {
                // On success the returned id is wrapped in a new string and also shown in the
                // toast, for example "Ticket submitted. Id:42". Otherwise ticketId stays null.
                out.ticketId = new string(res.value);
                runtimeContext.getInteractive().getDialog().showLongToast(new string("Ticket submitted. Id:" + res.value));
            }
            else {
                runtimeContext.getInteractive().getDialog().showLongToast(new string("Unable to submit ticket"));
            }
            return res.httpStatus;
        }
    }
}
