/*
 * Checked exception that always carries the fixed message "Not Implemented Exception".
 */
package com.lannotia.core.exceptions;

public class NotImplementedException extends Exception {
    public NotImplementedException() {
        super("Not Implemented Exception");
    }
}
