/*
 * Fetches the pending chat notification count from the chat service into Out.count and reports it
 * with status 200.
 */
package com.lannotia.sanskripts.sandy.support;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.NumericResult;

// Gets the count of pending chat notifications if any
public class GetPendingChatNotificationCount {
    public class In {

    }

    public class Out {
        NumericResult count;
    }

    public int run(IRuntimeContext runtimeContext, In args, Out out) {
        if (runtimeContext.isDebugEnabled()) {
            return 200;
        } else {
            out.count = runtimeContext.getSupport().getChat().getPendingNotificationsCount();
            // The status is overwritten with 200 whatever the service set, so run cannot report a
            // failure.
            out.count.status = 200;
            return out.count.status;
        }
    }
}
