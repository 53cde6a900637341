package com.lannotia.sanskripts.sandy.enrollment;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.enrollment.EnrollmentStatus;

import java.net.HttpURLConnection;

public class CheckEnrollment {

    public class Out {
        EnrollmentStatus enrollmentStatus = new EnrollmentStatus();
    }

    public class In {    }


    /**
     * Returns HTTP_OK in every case; in debug mode out.enrollmentStatus stays the freshly
     * constructed default.
     */
    public int run(IRuntimeContext ctx, In args, Out out) {

        int retval = HttpURLConnection.HTTP_OK;

        if( !ctx.isDebugEnabled()) {
            out.enrollmentStatus = ctx.getEnrollment().getEnrollStatus();
        }

        return retval;
    }
}
