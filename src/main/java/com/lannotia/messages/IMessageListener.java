/*
 * Callback contract that receives each delivered bearer message, with dispose releasing the
 * listener.
 */
package com.lannotia.messages;

import com.lannotia.messages.bearer.BearerMessage;

public interface IMessageListener {
	
	public void onBearerMessageReceived(BearerMessage message);
	
	public void dispose();

}
