package com.lannotia.sanskripts.sandy.enrollment;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.enrollment.BundleUpdate;

import java.net.HttpURLConnection;

public class DoUpdate {
    public class In {
        public BundleUpdate updateInfo;
    }
    public class Out {
        BooleanResult updated = new BooleanResult();
    }

    /**
     * args.updateInfo is passed through as given; success is reported only in out.updated, and the
     * return value is always HTTP_OK.
     */
    public int run(IRuntimeContext ctx, In args, Out out) {

        int retval = HttpURLConnection.HTTP_OK;
        if (!ctx.isDebugEnabled()) {
            out.updated = ctx.getEnrollment().doUpdate(args.updateInfo);
        }
        return retval;
    }
}
