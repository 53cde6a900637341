/*
 * Callback interface whose single method hands implementers a session id string on resumption.
 */
package com.lannotia.core.stack.session;

public interface SessionResumedDelegate {
    void SessionResumed(String sessionId);
}
