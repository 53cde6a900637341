package com.lannotia.sanskripts.sandy.events;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.enrollment.EnrollmentStatus;

import java.net.HttpURLConnection;

/**
 * BootEvent script is registered to run after device bootup completes
 */
public class    BootEvent {

    public class Out {            
    }

    public class In {
    }

    public int run(IRuntimeContext ctx, In args, Out out ) {        

        // In debug mode the script neither connects nor enrolls and reports HTTP_OK.
        if ( ctx.isDebugEnabled() ) {
            BooleanResult result = new BooleanResult();
            result.value = false;
            return HttpURLConnection.HTTP_OK;
        }

        //
        // Reconnecting with the backend on device bootup
        //
        BooleanResult result = ctx.getConnector().connect( );
        // Enrollment is tried only when connect fails and the device reports NotEnrolled. No
        // reconnect follows it, and the script always returns HTTP_OK.
        if ( result.value == false ) {
            //
            // If reconnecting failed and the device is not enrolled, enroll again.
            //
            EnrollmentStatus enrolledStatus = ctx.getEnrollment().getEnrollStatus();
            if ( enrolledStatus.state == EnrollmentStatus.State.NotEnrolled ) {
                ctx.getEnrollment().enroll(  );
                ctx.getEnrollment().getSnapshotConfig();
                int policyId = 7;
                ctx.getEnrollment().getPolicy( policyId );
            }
        }
        return HttpURLConnection.HTTP_OK;
    }
}
