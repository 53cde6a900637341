/*
 * Clears bulletin notifications through the runtime's bulletin service and stores the boolean
 * result in Out.cleared.
 */
package com.lannotia.sanskripts.sandy.support;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;

public class ClearBulletinNotifications {
    public class In {

    }

    public class Out {
        BooleanResult cleared;
    }

    public int run(IRuntimeContext runtimeContext, In args, Out out) {
        // Debug mode skips the call and leaves cleared unset; run returns 200 either way.
        if (runtimeContext.isDebugEnabled()) {

        } else {
            out.cleared = runtimeContext.getSupport().getBulletins().clearNotifications();
        }
        return 200;
    }
}
