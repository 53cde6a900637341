package com.lannotia.sanskripts.sandy.enrollment;

import com.lannotia.sandy.sandbag.Bool;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.enrollment.EnrollmentStatus;
import com.lannotia.sandy.sandbag.string;

import java.net.HttpURLConnection;

/**
 * this script enrolls with the default server configured on the mobile
 */
public class AutoEnrollment {

    public class Out {
        EnrollmentStatus enrollmentStatus = new EnrollmentStatus();
    }

    public class In {

        /* defines whether or not to make a connection after enrollment */
        public Bool autoConnect;

        /* hint on email address */
        public string emailId;
    }

    public int run(IRuntimeContext ctx, In args, Out out ) {

        int retval = HttpURLConnection.HTTP_OK;

        if( !ctx.isDebugEnabled()) {

            out.enrollmentStatus   = ctx.getEnrollment().getEnrollStatus();

            // Only a device reported as NotEnrolled is enrolled here, using the email hint; the
            // snapshot config and policy 7 are then fetched.
            if(out.enrollmentStatus.state == EnrollmentStatus.State.NotEnrolled) {
                out.enrollmentStatus = ctx.getEnrollment().enroll( args.emailId );
                ctx.getEnrollment().getSnapshotConfig();
                int policyId = 7;
                ctx.getEnrollment().getPolicy( policyId );
            }
            // With autoConnect False the script succeeds only if the device ended up Enrolled;
            // otherwise it returns the custom code 420.
            if ( args.autoConnect == Bool.False) {
                if ( out.enrollmentStatus.state != EnrollmentStatus.State.Enrolled) {
                    retval = 420;
                }
            } else {

                // Stays null when autoConnect is not True or the device is not Enrolled, and that
                // leads to HTTP_CLIENT_TIMEOUT below.
                string sessionHandle = null;

                //Poll for Enrollment completion
                if ((args.autoConnect == Bool.True) && (out.enrollmentStatus.state == EnrollmentStatus.State.Enrolled)) {

                    long startTime = System.currentTimeMillis();
                    long timeout = 3 * 60000; //3 minutes
                    long timeRemaining = timeout;

                    // Polls once a second for at most 180000 ms (3 × 60000) of wall-clock time.
                    // The first poll always runs.
                    do {
                        sessionHandle = ctx.getEnrollment().getSessionHandle();
                        if (sessionHandle != null)
                            break;

                        try {
                            Thread.sleep(1000);
                        }
                        catch( InterruptedException ex) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                        timeRemaining = timeout - (System.currentTimeMillis()- startTime);

                    } while(timeRemaining > 0);
                }

                if ( sessionHandle != null ) {
                    ctx.getConnector().connect(sessionHandle);
                } else {
                    retval = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
                }
            }
        }

        return retval;
    }
}
