package com.lannotia.tools;

import com.lannotia.messages.IMessageListener;
import com.lannotia.messages.bearer.BearerMessage;
import com.lannotia.messages.bearer.BearerPostMessage;
import com.lannotia.messages.bearer.BearerRequestMessage;
import com.lannotia.messages.bearer.BearerResponseMessage;

/**
 * Interface class for ToolHub a gateway to tools : Tools can interact with Core via this interface
 */

public interface IToolHub
{
	/**
	 * Removes a listener that was registered for the same message type byte.
	 */
	public void unregisterBearerMessageListener(byte messageType, IMessageListener messageListener);
	
	/**
	 * Listeners are registered per bearer message type byte.
	 */
	public void registerBearerMessageListener(byte messageType, IMessageListener messageListener);

	/*
	 * Sending of Request Message
	 */
	public void sendBearerMessage(BearerRequestMessage bearerMessage, IMessageListener responseCallback);
	
	/*
	 * Sending of Post Message
	 */
	public void sendBearerMessage(BearerPostMessage bearerMessage);

	/**
	 * Java selects the overload by the argument's static type, so a BearerMessage reference
	 * reaches this method even when the object is a request, post or response.
	 */
	public void sendBearerMessage(BearerMessage bearerMessage);

	public void sendBearerMessage(BearerResponseMessage bearerMessage);
	
	public String getCurrentSessionHandle();
}
