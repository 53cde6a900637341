/*
 * Declares callbacks for session state transitions, plus access to the pending tool request, the
 * session state and raw incoming payload bytes.
 */
package com.lannotia.tools;

import com.lannotia.core.stack.session.SessionState;
import com.lannotia.messages.signal.SignalMessage;

public interface TransitionCallback {
	public void transitionOpen();
	public void transitionIdle();
	public void transitionSuspend();
	public void transitionResumed();
	public void transitionSetup();
	public void transitionCleanup();
	public void setToolSvcRequest(SignalMessage toolSvcRequest);
	public SessionState getSessionState();
	public void onBoSMessageReceived(byte[] payload);
}
