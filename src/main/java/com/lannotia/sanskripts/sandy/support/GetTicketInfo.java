/*
 * Looks up a single ticket by id through the runtime's ticketing service and copies it into
 * Out.ticket only when the status is 200.
 */
package com.lannotia.sanskripts.sandy.support;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.string;
import com.lannotia.sandy.sandbag.support.Ticket;
import com.lannotia.sandy.sandbag.support.TicketResult;

// Returns ticket information for the specified ticket if present
public class GetTicketInfo {
    public class In {

        public string ticketId = new string();

    }

    public class Out {
        /**
         * Defaults to an empty Ticket, which remains after a debug run or a failed lookup such as
         * a 404.
         */
        Ticket ticket = new Ticket();
    }

    public int run(IRuntimeContext runtimeContext, In args, Out out) {
        if (runtimeContext.isDebugEnabled()) {
            return 200;
        } else {
            int ret = 200;
            TicketResult res = runtimeContext.getSupport().getTicketing().getTicket(args.ticketId);
            if (res.httpStatus == 200) {
                out.ticket = res.value;
            }
            ret = res.httpStatus;
            return ret;
        }
    }
}
