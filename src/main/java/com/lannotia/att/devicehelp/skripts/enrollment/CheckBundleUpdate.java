/*
 * Checks whether an update exists for one bundle type, which the numeric bundleType selects
 * through BundleType.getType, and leaves the result in Out. A 403 or 401 answer triggers exactly
 * one more check, whose result replaces the first. run returns 200 whatever the result, and in
 * debug mode Out keeps its new default result.
 */
package com.lannotia.att.devicehelp.skripts.enrollment;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.enrollment.BundleUpdateResult;
import com.lannotia.sandy.sandbag.enrollment.IEnrollment;

import java.net.HttpURLConnection;

public class CheckBundleUpdate {
    public class In {
        public int bundleType = 0;
    }

    public class Out {
        BundleUpdateResult updateResult = new BundleUpdateResult();
    }

    public int run(IRuntimeContext context, In input, Out output) {
        if(!context.isDebugEnabled()) {
            IEnrollment.BundleType bundleType = IEnrollment.BundleType.getType(input.bundleType);

            output.updateResult = context.getEnrollment().checkBundleUpdate(bundleType);
            if(output.updateResult.value.status == HttpURLConnection.HTTP_FORBIDDEN
                    || output.updateResult.value.status == HttpURLConnection.HTTP_UNAUTHORIZED){
                // check bundle auth failed, check again
                output.updateResult = context.getEnrollment().checkBundleUpdate(bundleType);
            }
        }

        return 200;
    }
}
