package com.lannotia.diagnostics;

/**
 * Names of the codes an Alert post carries. An alert reports a status of the command it refers to,
 * so the codes are the ones StatusCodes names.
 */
public final class AlertCodes {

    private AlertCodes() {
    }

    /**
     * Returns null when no status code matches.
     */
    public static String get(short code) {
        return StatusCodes.get(code);
    }
}
