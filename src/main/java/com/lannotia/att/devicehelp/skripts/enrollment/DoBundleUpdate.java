/*
 * Applies the bundle update described by updateInfo through the enrollment service and stores the
 * returned BooleanResult in Out. Debug mode skips the call. run returns 200 either way, so callers
 * must read updated to learn whether it worked.
 */
package com.lannotia.att.devicehelp.skripts.enrollment;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.enrollment.BundleUpdate;

public class DoBundleUpdate {
    public class In {
        public BundleUpdate updateInfo;
    }

    public class Out {
        BooleanResult updated = new BooleanResult();
    }

    public int run(IRuntimeContext context, In input, Out output) {
        if(!context.isDebugEnabled()) {
            output.updated = context.getEnrollment().doUpdate(input.updateInfo);
        }

        return 200;
    }
}
