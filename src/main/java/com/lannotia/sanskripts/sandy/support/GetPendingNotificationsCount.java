/*
 * Adds the pending incident, ticket and chat notification counts from three runtime services into
 * one NumericResult and returns 200.
 */
package com.lannotia.sanskripts.sandy.support;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.NumericResult;

public class GetPendingNotificationsCount {
    public class In {

    }

    public class Out {
        NumericResult count;
    }

    public int run(IRuntimeContext runtimeContext, In args, Out out) {
        if (runtimeContext.isDebugEnabled()) {
            return 200;
        } else {
            int ret = 200;
            int ticketNotifications;
            int chatNotifications;
            int incidentNotifications;
            // Each count is converted to int before adding. For example, 2 alerts, 3 ticket and 1
            // chat notification give a value of 6.0.
            incidentNotifications = runtimeContext.getSupport().getBulletins().getAlertNotificatinCount().ToInt32();
            ticketNotifications = runtimeContext.getSupport().getTicketing().getTicketNotificatinCount().ToInt32();
            chatNotifications = runtimeContext.getSupport().getChat().getPendingNotificationsCount().ToInt32();
            // A new result holds the sum. Only value and status are set on it, and status is fixed
            // at 200.
            out.count = new NumericResult();
            out.count.value = (double) (ticketNotifications + chatNotifications + incidentNotifications);
            out.count.status = 200;
            ret = out.count.status;
            return ret;
        }
    }
}
