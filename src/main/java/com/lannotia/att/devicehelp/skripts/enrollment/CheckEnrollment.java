/*
 * Copies the current enrollment status from the enrollment service into Out. In debug mode Out
 * keeps a new default EnrollmentStatus, and run always returns 200.
 */
package com.lannotia.att.devicehelp.skripts.enrollment;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.enrollment.EnrollmentStatus;

public class CheckEnrollment {
    public class Out {
        EnrollmentStatus enrollmentStatus = new EnrollmentStatus();
    }

    public class In {

    }


    public int run(IRuntimeContext context, In input, Out output) {
        if (!context.isDebugEnabled()) {
            output.enrollmentStatus = context.getEnrollment().getEnrollStatus();
        }
        return 200;
    }
}
