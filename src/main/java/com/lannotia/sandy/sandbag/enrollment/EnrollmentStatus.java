/*
 * Reports an enrollment outcome: whether enrolled, a failure reason, the server, and a list of
 * key-value identifiers.
 */
package com.lannotia.sandy.sandbag.enrollment;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.KeyValuePair;
import com.lannotia.sandy.sandbag.string;

public class EnrollmentStatus {
    public enum State {
        NotEnrolled,
        Enrolled,
    };
    public enum ReasonCode {
        NetworkUnavailable,
        CertificateInvalid,
        ServerNotFound
    };

    public State state;
    public ReasonCode reasonCode;
    public string server;
    public DataArray<KeyValuePair> identifiers;

    /**
     * Looks only at state, so reasonCode, server and identifiers play no part; a null state counts
     * as not enrolled.
     */
    @SuppressWarnings("unused")
    public boolean isEnrolled(){
        return (state == State.Enrolled);
    }
}
