/*
 * Reads the enrollment status from the runtime context and returns 200 in every case.
 */
package com.lannotia.sanskripts.sandy.accounts;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.enrollment.EnrollmentStatus;

public class GetEnrollmentStatus {
    public class Out
    {
        EnrollmentStatus status;
    }

    public class In
    {

    }

    public int run(IRuntimeContext context, In input, Out output) {
        // In debug mode the enrollment service is never queried, so status stays null.
        if (!context.isDebugEnabled())
            output.status = context.getEnrollment().getEnrollStatus();

        return 200;
    }
}
