package com.lannotia.sanskripts.sandy.work;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.WorkProfileInfoResult;

/**
 * check info about the virtual partition on the device for the "managed" work profile.
 *
 */
public class WorkProfileInfo {

    public class In {

    }

    public class Out {

        public WorkProfileInfoResult result = new WorkProfileInfoResult();
    }

    /**
     * In debug mode this returns 200 without querying. Otherwise it returns the query's status and
     * exposes the full result in output.result.
     */
    public int run(IRuntimeContext context, In input, Out output) {

        if ( context.isDebugEnabled() ) {
            return 200;
        }

        output.result = context.getDiagnostics().getUser().getWorkProfileInfo();
        return output.result.status;

    }

}
