package com.lannotia.core.stack.session;

import com.lannotia.messages.signal.SignalMessage;

/**
 * Describes the set of possible session states
 */
public enum SessionState {
    /**
     * Constant order sets ordinal() and compareTo(), so reordering changes any comparison between
     * states.
     */
    IDLE,
    SETUP,
    OPEN,
    SUSPEND,
    CLEANUP;

    // This delegate is implemented to receive the notification of session creation
    public interface SessionCreatedDelegate {
        /**
         * Nested interfaces are implicitly static, so implementers need no SessionState instance.
         */
        void sessionCreated();
    }

    // This delegate is implemented to receive the notification of session release.
    public interface SessionReleasedDelegate {
        void sessionReleased();
    }

    // This delegate is implemented to receive new signal messages
    public interface SignalMessageReceivedDelegate {
        boolean signalMsgReceived(SignalMessage msg);
    }

    // This delegate is implemented to receive new BoS messages
    public interface BoSMessageReceivedDelegate {
        void bosMessageReceived(SignalMessage msg);
    }
}
