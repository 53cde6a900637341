package com.lannotia.sanskripts.sandy.enrollment;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.enrollment.BundleUpdate;
import com.lannotia.sandy.sandbag.enrollment.BundleUpdateResult;
import com.lannotia.sandy.sandbag.enrollment.IEnrollment;

import java.net.HttpURLConnection;

public class CheckUpdate {
    public class In {    }
    public class Out {
        BundleUpdateResult updateResult = new BundleUpdateResult();
    }

    public int run(IRuntimeContext ctx, In args, Out out) {

        int retval = HttpURLConnection.HTTP_OK;
        if (!ctx.isDebugEnabled()) {
            out.updateResult = ctx.getEnrollment().checkBundleUpdate(IEnrollment.BundleType.C_BUNDLE);

            // A FORBIDDEN or UNAUTHORIZED status triggers exactly one repeat of the check, and the
            // second result replaces the first whatever it holds. updateResult.value must be a
            // BundleUpdate.
            if ((out.updateResult.value.status == HttpURLConnection.HTTP_FORBIDDEN) || (out.updateResult.value.status == HttpURLConnection.HTTP_UNAUTHORIZED)) {
                out.updateResult = ctx.getEnrollment().checkBundleUpdate(IEnrollment.BundleType.C_BUNDLE);
            }

        }
        return retval;
    }
}
