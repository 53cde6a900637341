/*
 * Callback interface with one no-argument method that implementers receive on session suspension.
 */
package com.lannotia.core.stack.session;

public interface SessionSuspendedDelegate {
    void sessionSuspended();
}
