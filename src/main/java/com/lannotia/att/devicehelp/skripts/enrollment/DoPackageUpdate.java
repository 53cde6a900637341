/*
 * Offers the user a package update after making sure the device is enrolled. Enrollment is tried
 * only when no status or a NotEnrolled status is found, and the status is read again before
 * checking for updates. When an update of importance 0 or 1 exists, an OK dialog asks for
 * confirmation. A positive answer shows an install message and starts the update with true as its
 * second argument. run returns 200 on every path, including debug mode, where nothing happens.
 */
package com.lannotia.att.devicehelp.skripts.enrollment;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.enrollment.EnrollmentStatus;
import com.lannotia.sandy.sandbag.enrollment.PackageUpdate;
import com.lannotia.sandy.sandbag.interactive.DialogResult;
import com.lannotia.sandy.sandbag.interactive.DialogTemplate;
import com.lannotia.sandy.sandbag.string;

public class DoPackageUpdate {
    public class In {

    }

    public class Out {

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
            enrollmentStatus = context.getEnrollment().getEnrollStatus();
            if (enrollmentStatus != null
                    && enrollmentStatus.state == EnrollmentStatus.State.Enrolled) {

                PackageUpdate updateStatus = new PackageUpdate();
                updateStatus = context.getEnrollment().checkPackageUpdate();
                if (updateStatus != null && (updateStatus.importance == 1 || updateStatus.importance == 0)) {
                    DialogResult dialogResult = context.getInteractive().getDialog().show(new string("Acme Helper Update"),
                            new string("The latest version of Acme Helper is here. Click OK to update your app."),
                            DialogTemplate.OK);

                    // Only a POSITIVE result goes on. Any other dialog result leaves the update
                    // unapplied, with no error status.
                    if (dialogResult.ordinal() == DialogResult.POSITIVE.ordinal()) {

                        // The result of this second dialog is not read, and doUpdate is called
                        // next regardless of it.
                        context.getInteractive().getDialog().show(new string("Acme Helper Install"),
                                new string("App is updating and will restart when complete."),
                                DialogTemplate.None);

                        context.getEnrollment().doUpdate(updateStatus, true);
                    }
                }
            }
        }
        return 200;
    }
}
