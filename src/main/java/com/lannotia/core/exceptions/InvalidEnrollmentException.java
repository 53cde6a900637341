/*
 * Checked exception holding the caller's message unchanged, with no cause attached.
 */
package com.lannotia.core.exceptions;

public class InvalidEnrollmentException extends Exception {
    public InvalidEnrollmentException(String msg) {
        super(msg);
    }
}
