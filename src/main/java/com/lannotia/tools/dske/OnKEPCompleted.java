/*
 * Receives the exchange outcome, the triggering request and the messenger to reply to.
 */
package com.lannotia.tools.dske;

import android.os.Messenger;

import com.lannotia.messages.signal.SignalMessage;

public interface OnKEPCompleted {
	public void onKEPCompleted(boolean result, SignalMessage source, Messenger msgr); 
}
