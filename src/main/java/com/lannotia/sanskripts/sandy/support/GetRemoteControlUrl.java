/*
 * Asks the support service for a remote control URL for the runtime's enrollment and returns that
 * result's HTTP status.
 */
package com.lannotia.sanskripts.sandy.support;

import com.lannotia.sandy.sandbag.HttpResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.string;

public class GetRemoteControlUrl {
    public class In {

    }

    public class Out {
        /**
         * Stays null in debug mode, where run returns 200 without making a request.
         */
        HttpResult<string> rcUrl = null;
    }

    public int run(IRuntimeContext runtimeContext, In args, Out out) {
        if (runtimeContext.isDebugEnabled()) {
            return 200;
        } else {
            out.rcUrl = runtimeContext.getSupport().getRemoteControlUrl(runtimeContext.getEnrollment());
            return out.rcUrl.httpStatus;
        }
    }
}
