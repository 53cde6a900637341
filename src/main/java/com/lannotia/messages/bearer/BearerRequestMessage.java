/*
 * Base for request messages; it sets the REQUEST type and prints the class ID and sequence number.
 * Subclasses still supply the body through __GetBytes and __Parse.
 */
package com.lannotia.messages.bearer;

import java.io.Serializable;

public abstract class BearerRequestMessage extends BearerMessage 
implements Serializable{	
		
	private static final long serialVersionUID = 1L;
	
	public BearerRequestMessage() {
		super();
		msgType =  BearerMsgType.REQUEST;
	}
	public String toString(){
		return String.format("Request Class Id %d sequence Number %d", classID, getSequenceNumber());
	}
	
}
