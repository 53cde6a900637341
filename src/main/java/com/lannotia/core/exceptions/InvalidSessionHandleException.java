/*
 * Checked exception whose message prefixes the given text with "Invalid Handle - ".
 */
package com.lannotia.core.exceptions;

public class InvalidSessionHandleException extends Exception{
    public InvalidSessionHandleException(String message) {
        super("Invalid Handle - "+message);
    }
}
