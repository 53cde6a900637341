/*
 * Marks ticket notifications as read through the runtime's ticketing service and keeps the boolean
 * result in Out.cleared.
 */
package com.lannotia.sanskripts.sandy.support;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;

// Clear/Mark as read all ticket notifications
public class ClearTicketNotifications {
    public class In {
    }

    public class Out {
        BooleanResult cleared;
    }

    public int run(IRuntimeContext runtimeContext, In args, Out out) {
        // Debug mode makes no call, so cleared stays null while run still returns 200.
        if (runtimeContext.isDebugEnabled()) {

        } else {
            out.cleared = runtimeContext.getSupport().getTicketing().clearNotifications();
        }
        return 200;
    }
}
