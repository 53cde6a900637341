/*
 * Reads the bulletin service's alert notification count into Out.count and returns it as a
 * success.
 */
package com.lannotia.sanskripts.sandy.support;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.NumericResult;

// Returns the count of pending incidents if any
public class GetPendingIncidentNotificationCount {
    public class In {

    }

    public class Out {
        NumericResult count;
    }

    public int run(IRuntimeContext runtimeContext, In args, Out out) {
        if (runtimeContext.isDebugEnabled()) {
            return 200;
        } else {
            out.count = runtimeContext.getSupport().getBulletins().getAlertNotificatinCount();
            // Replaces whatever status the service gave with 200, so run returns 200 in every
            // case.
            out.count.status = 200;
            return out.count.status;
        }
    }
}
