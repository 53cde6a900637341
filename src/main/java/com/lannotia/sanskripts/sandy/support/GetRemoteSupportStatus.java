/*
 * Reads the connector's current remote support status into Out.status; run returns 200 whether or
 * not debug mode is on.
 */
package com.lannotia.sanskripts.sandy.support;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.support.ERemoteSupportStatus;

public class GetRemoteSupportStatus {

    public class In {

    }

    public class Out {
        public ERemoteSupportStatus status;
    }

    public int run(IRuntimeContext context, In args, Out out) {
        // In debug mode, status stays null.
        if (context.isDebugEnabled()) {
            return 200;
        } else {
            out.status = context.getConnector().getRemoteSupportStatus();
            return 200;
        }
    }
}
