/*
 * Checked exception that passes its one message argument straight to Exception.
 */
package com.lannotia.core.exceptions;

public class NotificationException extends Exception {
    public NotificationException(String msg) {
        super(msg);
    }
}
