package com.lannotia.sanskripts.sandy.enrollment;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.string;

import java.net.HttpURLConnection;

public class GetSessionToken {
    public class Out {
        string token = new string();
    }

    public class In {    }

    public int run(IRuntimeContext ctx, In args, Out out) {

        int retval = HttpURLConnection.HTTP_OK;

        if( !ctx.isDebugEnabled()) {
            out.token = ctx.getEnrollment().getSessionToken();
            // Only a null token maps to HTTP_UNAUTHORIZED; an empty non-null token still counts as
            // success.
            if ( out.token == null ) {
                retval = HttpURLConnection.HTTP_UNAUTHORIZED;
            }
        }
        return retval;
    }
}
