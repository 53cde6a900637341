/*
 * Reads pending chat notifications from the runtime's chat service into Out.pendingNotifications.
 */
package com.lannotia.sanskripts.sandy.support;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.support.ChatNotification;

//// Return the list of pending chat notifications if any
public class GetPendingChatNotification {
    public class In {

    }

    public class Out {
        /**
         * Begins as an empty ChatNotification, which a debug run leaves as it is. Run returns 200
         * in both modes, whatever the service does.
         */
        ChatNotification pendingNotifications = new ChatNotification();
    }

    public int run(IRuntimeContext runtimeContext, In args, Out out) {
        if (runtimeContext.isDebugEnabled()) {

        } else {
            out.pendingNotifications = runtimeContext.getSupport().getChat().getPendingNotifications();
        }
        return 200;
    }
}
