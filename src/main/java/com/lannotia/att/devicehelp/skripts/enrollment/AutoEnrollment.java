package com.lannotia.att.devicehelp.skripts.enrollment;

import com.lannotia.sandy.sandbag.Bool;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.enrollment.EnrollmentStatus;
import com.lannotia.sandy.sandbag.string;

/**
 * Makes sure the device is enrolled. When autoConnect is True, it also waits for a session handle
 * and connects with it.
 */
public class AutoEnrollment {

	public class Out {
		EnrollmentStatus enrollmentStatus = 
				new EnrollmentStatus();
	}

	public class In {
		public Bool autoConnect;
	}

	public int run(IRuntimeContext context, In input, Out output) {
		int returnStatus = 200;

		if(!context.isDebugEnabled()) {

			output.enrollmentStatus = context.getEnrollment().getEnrollStatus();

			if(output.enrollmentStatus.state == EnrollmentStatus.State.NotEnrolled) {
				// If there is no enrollment, then try to enroll.
				output.enrollmentStatus 
				= context.getEnrollment().enroll();

				context.getEnrollment().getSnapshotConfig();
				// These are fetched only right after a fresh enroll, and their results are not
				// kept here.
				context.getEnrollment().getPolicy(7);
			}

			// autoConnect is compared by identity. A null value, or any value other than
			// Bool.False, goes to the else branch, where only True starts the wait.
			if(input.autoConnect == Bool.False) {
				if(output.enrollmentStatus.state 
						== EnrollmentStatus.State.Enrolled) {
					// We are already enrolled, don't connect.
				} else {
					// Error: Connect not allowed and Not enrolled; cannot complete
					returnStatus = 420;
				}
			} else {
				string sessionHandle = null;

				// Not being enrolled while autoConnect is True ends with 408, not 420.
				if(input.autoConnect == Bool.True) {
					if(output.enrollmentStatus.state == EnrollmentStatus.State.Enrolled) {

						// Wait for up to 3 minutes for a session handle
						long startTime = System.currentTimeMillis();
						// 3 * 60 * 1000 = 180000 ms.
						long timeout = 3 * 60 * 1000; // 3 minutes wait before timing out.
						long timeRemaining = timeout;

						// Polls about once a second, and the handle is checked at least once. An
						// interrupted sleep ends the wait and keeps the thread's interrupt flag set.
						do {
							sessionHandle 
							= context.getEnrollment().getSessionHandle();

							if (sessionHandle != null) {
								break;
							}

							// Short sleep here for the connection to happen
							try {
								Thread.sleep(1 * 1000);
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
								break;
							}

							timeRemaining 
							= timeout - (System.currentTimeMillis() - startTime);
						} while(timeRemaining > 0);
					}
				}

				if(sessionHandle != null) {
					// We have a valid session handle, so make connection
					context.getConnector().connect(sessionHandle);
				} else {
					returnStatus = 408;
				}
			}
		}

		return returnStatus;
	}
}
