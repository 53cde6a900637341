/*
 * Reads pending incident notifications from the runtime's bulletin service into
 * Out.pendingNotifications.
 */
package com.lannotia.sanskripts.sandy.support;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.support.IncidentNotification;

//// Returns the list of pending incidents if any
public class GetPendingIncidentNotification {
    public class In {

    }

    public class Out {
        IncidentNotification pendingNotifications;
    }

    public int run(IRuntimeContext runtimeContext, In args, Out out) {
        // Under debug no call is made and pendingNotifications stays null, yet 200 is still
        // returned.
        if (runtimeContext.isDebugEnabled()) {

        } else {
            out.pendingNotifications = runtimeContext.getSupport().getBulletins().getPendingNotifications();
        }
        return 200;
    }
}
