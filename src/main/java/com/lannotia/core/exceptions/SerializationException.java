/*
 * Checked exception storing a single caller message, with no cause or extra fields.
 */
package com.lannotia.core.exceptions;

public class SerializationException extends Exception {
    public SerializationException(String msg) {
        super(msg);
    }
}
