/*
 * Base for post messages; it only sets the type byte written to the header.
 */
package com.lannotia.messages.bearer;

public abstract class BearerPostMessage extends BearerMessage{
	
	public BearerPostMessage() {
		super();
		msgType =  BearerMsgType.POST;
	}
}
