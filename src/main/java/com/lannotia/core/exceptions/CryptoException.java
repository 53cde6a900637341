/*
 * Checked exception that carries only the message its caller passes in.
 */
package com.lannotia.core.exceptions;

public class CryptoException extends Exception {

    public CryptoException(String message) {
        super(message);
    }
    
}
