/*
 * Fetches a page of tickets from the runtime's ticketing service, replacing Out.list only on
 * status 200 and returning that status either way.
 */
package com.lannotia.sanskripts.sandy.support;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.support.Ticket;
import com.lannotia.sandy.sandbag.support.TicketListResult;

// Returns a list of tickets
public class GetTicketList {
    public class In {
        public int recordcount;
        /**
         * State defaults to 1, while pgno is 0 and recordcount is Java's default 0.
         */
        public int state = 1;
        public int pgno = 0;

    }

    public class Out {
        DataArray<Ticket> list = new DataArray<Ticket>();
    }

    public int run(IRuntimeContext runtimeContext, In args, Out out) {
        if (runtimeContext.isDebugEnabled()) {
            return 200;
        } else {
            int ret = 200;
            // The arguments go in the order state, count, page, unlike the incident list call.
            TicketListResult res = runtimeContext.getSupport().getTicketing().getTicketList(args.state, args.recordcount, args.pgno);
            if (res.httpStatus == 200) {
                out.list = res.value;
            }
            ret = res.httpStatus;
            return ret;
        }
    }
}
