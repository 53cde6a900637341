/*
 * Application states; valueOf(int) maps an ordinal back to its constant, and an index outside 0 to
 * 9 throws.
 */
package com.lannotia.core.app;

public enum AppState
{
    IDLE, INITIALIZING, ENROLLING, UPDATING, WAITING, CONNECTING, IN_SESSION, SUSPENDED, CONNECTION_TIMED_OUT, ENROLLMENT_FAILED;

    public static AppState valueOf (int i)
    {
        return values () [i];
    }
}
