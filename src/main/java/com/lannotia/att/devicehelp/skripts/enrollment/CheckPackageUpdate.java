/*
 * Reports whether a package update of importance 0 or 1 is available. When no status or a
 * NotEnrolled status is found, it first tries to enroll the device. run always returns 200, and
 * debug mode leaves update false.
 */
package com.lannotia.att.devicehelp.skripts.enrollment;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.enrollment.EnrollmentStatus;
import com.lannotia.sandy.sandbag.enrollment.PackageUpdate;

public class CheckPackageUpdate {
    public class Out {
        boolean update = Boolean.FALSE;
    }

    public class In {

    }

    public int run(IRuntimeContext context, In input, Out output) {
        if (!context.isDebugEnabled()) {
            EnrollmentStatus enrollmentStatus = context.getEnrollment().getEnrollStatus();
            if (enrollmentStatus == null ||
                    enrollmentStatus.state == EnrollmentStatus.State.NotEnrolled) {
                // If there is no enrollment, then try to enroll.
                context.getEnrollment().enroll();
                context.getEnrollment().getSnapshotConfig();
                context.getEnrollment().getPolicy(7);
            }
            // The status is read again because the value returned by enroll() is ignored. If the
            // device is still not enrolled, update keeps its default false.
            enrollmentStatus = context.getEnrollment().getEnrollStatus();
            if (enrollmentStatus != null
                    && enrollmentStatus.state == EnrollmentStatus.State.Enrolled) {

                PackageUpdate updateStatus = new PackageUpdate();
                updateStatus = context.getEnrollment().checkPackageUpdate();
                // Importance 0 or 1 counts as an update. Any other importance, or a null result,
                // gives false, so an importance of 2 reports false here even though AutoUpdate
                // applies it as veryHigh.
                if (updateStatus != null && (updateStatus.importance == 1 || updateStatus.importance == 0)) {

                    output.update = Boolean.TRUE;
                } else {
                    output.update = Boolean.FALSE;
                }
            }
        }
        return 200;
    }
}
