/*
 * Contract for turning one raw byte array into a parsed bearer message.
 */
package com.lannotia.messages.bearer;

public interface IBearerMessageProcessor {
	
	BearerMessage processMessage(byte[] multiMessage) throws Exception;
	
}
