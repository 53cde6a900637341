package com.lannotia.sanskripts.sandy.enrollment;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;

import java.net.HttpURLConnection;

public class ApplyUpdates {
    public class In {    }
    public class Out {
        BooleanResult updated = new BooleanResult();
    }

    /**
     * In debug mode nothing is applied and out.updated keeps its default value; the return value
     * is always HTTP_OK.
     */
    public int run(IRuntimeContext ctx, In args, Out out) {

        int retval = HttpURLConnection.HTTP_OK;
        if (!ctx.isDebugEnabled()) {
            out.updated = ctx.getInteractive().applyUpdates();
        }
        return retval;
    }
}
