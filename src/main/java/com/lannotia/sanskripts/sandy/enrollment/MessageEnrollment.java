package com.lannotia.sanskripts.sandy.enrollment;

import com.lannotia.sandy.sandbag.Bool;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.enrollment.EnrollmentStatus;
import com.lannotia.sandy.sandbag.enrollment.MessageType;
import com.lannotia.sandy.sandbag.string;

import java.net.HttpURLConnection;

/**
 * this script enrolls and/or connects according to a passed-in message
 */
public class MessageEnrollment {

    public class Out {
        EnrollmentStatus enrollmentStatus = new EnrollmentStatus();
    }

    public class In {

        /* the message to process */
        public string message;

        /* defines whether to just enroll, enroll and connect, or just connect */
        public MessageType msgType;
    }

    public int run(IRuntimeContext ctx, In args, Out out) {

        int retval = HttpURLConnection.HTTP_OK;

        if( !ctx.isDebugEnabled()) {

            /////////////////////////////////////////////////////////////////////////////////////////////
            // STEP 1: Enroll if the Intent is to Enroll or EnrollNConnect
            /////////////////////////////////////////////////////////////////////////////////////////////
            if ( (args.msgType == MessageType.ENROLL) || (args.msgType == MessageType.ENROLLNCONNECT)) {
                // ENROLL and ENROLLNCONNECT both enroll from the message. A result that is not
                // enrolled returns the custom code 420 before the config and policy are fetched.
                out.enrollmentStatus = ctx.getEnrollment().processEnrollMsg( args.message );
                if ( !out.enrollmentStatus.isEnrolled() ) {
                    // 420 is not defined in Android SDK
                    return 420;
                }
                ctx.getEnrollment().getSnapshotConfig();
                int policyId = 7;
                ctx.getEnrollment().getPolicy( policyId );
            }

            /////////////////////////////////////////////////////////////////////////////////////////////
            // STEP 2: Enroll and Connect,
            //       Wait for upto 3 minutes for the session handle
            /////////////////////////////////////////////////////////////////////////////////////////////
            string sessionHandle = null;
            // Only ENROLLNCONNECT waits here. For plain ENROLL sessionHandle stays null, so step 4
            // returns HTTP_CLIENT_TIMEOUT even after a successful enrollment.
            if ((args.msgType == MessageType.ENROLLNCONNECT) && (out.enrollmentStatus.state == EnrollmentStatus.State.Enrolled)) {

                long startTime = System.currentTimeMillis();
                long timeout = 3 * 60000; //3 minutes
                long timeRemaining = timeout;

                // Polls once a second until a handle appears or 180000 ms (3 × 60000) of
                // wall-clock time have passed. The first poll always runs.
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

            /////////////////////////////////////////////////////////////////////////////////////////////
            // STEP 3: Connect if Intent is CONNECT specifically.
            /////////////////////////////////////////////////////////////////////////////////////////////
            if (args.msgType == MessageType.CONNECT ) {
                // For CONNECT the message itself is the session handle. No enrollment call is
                // made, so out.enrollmentStatus keeps its default value.
                Bool isValidHandle = ctx.getEnrollment().verifyHandle(args.message);

                // Make sure that the token is targeting your server.
                if (isValidHandle != Bool.True) {

                    ctx.getInteractive().getDialog().showLongToast( new string("Connection rejected. Unauthorized server."));
                    return HttpURLConnection.HTTP_UNAUTHORIZED;
                }
                // Connect as per passed-in handle
                sessionHandle = args.message;
            }

            /////////////////////////////////////////////////////////////////////////////////////////////
            // STEP 4: Make a connection if session token was acquired.
            /////////////////////////////////////////////////////////////////////////////////////////////
            if ( sessionHandle != null ) {
                ctx.getConnector().connect(sessionHandle);
            } else {
                // Reached by plain ENROLL, by an ENROLLNCONNECT poll that ran out of time, and by
                // any message type not handled above.
                retval = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
            }
        }

        return retval;
    }
}
