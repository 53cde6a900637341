/*
 * Checked exception whose message is exactly the string given to its constructor.
 */
package com.lannotia.core.exceptions;

public class DataBaseException extends Exception{

    public DataBaseException(String message) {
        super(message);
    }
}
