/*
 * Checked exception with a fixed message saying platform permission is needed.
 */
package com.lannotia.core.exceptions;

public class PlatformSignatureException  extends Exception {
    public PlatformSignatureException() {
        super("Platform permission needed to use this");
    }
}
