/*
 * Abstract factory registered for each class ID, so the processor can build an empty request, a
 * response optionally tied to a request, or a post message.
 */
package com.lannotia.messages.bearer;

public abstract class BearerMessages {

	public abstract BearerRequestMessage createReq();
	public abstract BearerResponseMessage createResp(BearerRequestMessage reqMessage) throws ClassCastException;
	public abstract BearerPostMessage createPost();
	
	public BearerMessages(){
	}


}
