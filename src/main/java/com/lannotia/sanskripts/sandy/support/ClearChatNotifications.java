/*
 * Marks chat notifications as read through the runtime's chat service and stores the boolean
 * result in Out.cleared.
 */
package com.lannotia.sanskripts.sandy.support;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;

// Clear/mark as read all chat notifications
public class ClearChatNotifications {
    public class In {

    }

    public class Out {
        BooleanResult cleared;
    }

    public int run(IRuntimeContext runtimeContext, In args, Out out) {
        if (runtimeContext.isDebugEnabled()) {

        } else {
            out.cleared = runtimeContext.getSupport().getChat().clearNotifications();
        }
        // Returned in both modes, so callers must read cleared, which stays unset under debug.
        return 200;
    }
}
