/*
 * Turns raw bearer bytes into typed messages. It looks up a factory class registered for the class
 * ID in byte 3 and picks a request, response or post instance from the type byte. Subclasses
 * register factories with add before parse or createResponse is used.
 */
package com.lannotia.messages.bearer;

import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BearerMessageProcessor{

	private ConcurrentHashMap<Byte, Class<? extends BearerMessages>> classIds = new ConcurrentHashMap<Byte, Class<? extends BearerMessages>>();


	protected void add(Byte value, @SuppressWarnings("rawtypes") Class messageClass){
		classIds.put(value, messageClass);
	}

	/**
	 * Reads the type from byte 2 and the class ID from byte 3 before any header parsing; a NONE
	 * type leaves message null and raises "Not supported".
	 */
	public BearerMessage parse(byte[] data) throws Exception{

		BearerMessage message = null;
		BearerMsgType bearerType = BearerMsgType.getEnum(data[2]);

		if(bearerType == BearerMsgType.REQUEST) {
			// Each call creates a fresh factory through reflection, so every registered class
			// needs an accessible no-argument constructor.
			message = classIds.get(data[3]).newInstance().createReq();
		} else if(bearerType == BearerMsgType.RESPONSE) {
			// A null request here gives a response whose reference number and class ID are then
			// filled from the data by parse.
			message = classIds.get(data[3]).newInstance().createResp(null);
		}else if (bearerType == BearerMsgType.POST){
			message = classIds.get(data[3]).newInstance().createPost();
		}

		if(message == null) {
			throw new Exception("Not supported");
		}

		message.parse(data);

		return message;
	}

	public Enumeration<Byte> getAllClassIds(){
		return this.classIds.keys();
	}

	public BearerResponseMessage createResponse(BearerRequestMessage requestMessage) throws IllegalAccessException, InstantiationException{
		return classIds.get(requestMessage.classID).newInstance().createResp(requestMessage);
	}

}
