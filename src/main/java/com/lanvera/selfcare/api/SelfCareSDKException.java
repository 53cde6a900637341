package com.lanvera.selfcare.api;

/**
 * Run-time exception thrown from the SelfCare SDK.
 *
 */
public class SelfCareSDKException extends RuntimeException {

    /**
     * Unchecked, so callers are not forced to catch it. The cause is kept for diagnosis.
     */
    public SelfCareSDKException(String message, Throwable cause) {
        super(message, cause);
    }
}
