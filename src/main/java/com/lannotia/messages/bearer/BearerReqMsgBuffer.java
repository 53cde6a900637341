/*
 * Plain holder that pairs a listener callback with a request's class ID and sequence number.
 */
package com.lannotia.messages.bearer;

import com.lannotia.messages.IMessageListener;

public class BearerReqMsgBuffer {
	public IMessageListener callback = null;
	public byte ClassID 			 = 0;
	public int SequenceNumber 		 = 0;
}
