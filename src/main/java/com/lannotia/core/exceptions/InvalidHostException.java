/*
 * Checked exception whose message is "Invalid host - " plus the host, optionally followed by ":"
 * and a detail.
 */
package com.lannotia.core.exceptions;

public class InvalidHostException extends Exception {
    public InvalidHostException(String host, String message) {
        super("Invalid host - "+host+":"+message);
    }
    
    public InvalidHostException (String host) {
        super("Invalid host - "+host);
    }
}
