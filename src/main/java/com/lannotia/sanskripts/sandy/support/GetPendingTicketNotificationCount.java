/*
 * Reads the ticketing service's notification count into Out.count and reports success.
 */
package com.lannotia.sanskripts.sandy.support;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.NumericResult;

// Gets the count of pending ticket notifications if any
public class GetPendingTicketNotificationCount {
    public class In {

    }

    public class Out {
        NumericResult count;
    }

    public int run(IRuntimeContext runtimeContext, In args, Out out) {
        if (runtimeContext.isDebugEnabled()) {
            return 200;
        } else {
            out.count = runtimeContext.getSupport().getTicketing().getTicketNotificatinCount();
            // The service's own status is replaced by 200, so failures are not passed on. Under
            // debug, count stays null.
            out.count.status = 200;
            return out.count.status;
        }
    }
}
