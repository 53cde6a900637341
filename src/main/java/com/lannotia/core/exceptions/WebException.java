/*
 * Checked exception built from one message string, kept as its detail message.
 */
package com.lannotia.core.exceptions;

public class WebException extends Exception{

    public WebException(String message) {
        super(message);
    }

}
