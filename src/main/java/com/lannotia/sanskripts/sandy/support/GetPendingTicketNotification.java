/*
 * Reads pending ticket notifications from the runtime's ticketing service into
 * Out.pendingNotification.
 */
package com.lannotia.sanskripts.sandy.support;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.support.TicketNotification;

// Returns a list of pending notifications if any
public class GetPendingTicketNotification {
    public class In {

    }

    public class Out {
        TicketNotification pendingNotification;
    }

    public int run(IRuntimeContext runtimeContext, In args, Out out) {
        // Debug mode skips the service call and leaves pendingNotification null; run returns 200
        // in both cases.
        if (runtimeContext.isDebugEnabled()) {

        } else {
            out.pendingNotification = runtimeContext.getSupport().getTicketing().getPendingNotifications();
        }
        return 200;
    }
}
