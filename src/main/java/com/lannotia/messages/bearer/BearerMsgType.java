/*
 * Bearer message kinds and their one-byte wire codes: NONE is 0, REQUEST 1, RESPONSE 2 and POST 3.
 */
package com.lannotia.messages.bearer;

public enum BearerMsgType{  
	
	NONE,REQUEST,RESPONSE,POST;	
		
	
	
	public static byte getByteValue(BearerMsgType reqMsgType){
		switch(reqMsgType){
		case NONE:
			return (byte)0;
		case REQUEST:
			return (byte)1;
		case RESPONSE:
			return (byte)2;
		case POST:
			return (byte)3;
		default:
			return (byte)0;
		}		
	}
	
	/**
	 * Any other byte decodes to NONE, which the processor rejects as unsupported.
	 */
	public static BearerMsgType getEnum(byte value){
		switch(value){
		case (byte)0:
			return NONE;
		case (byte)1:
			return REQUEST;
		case (byte)2:
			return RESPONSE;
		case (byte)3:
			return POST;
		default:
			return NONE;
		}
	}
	
}
