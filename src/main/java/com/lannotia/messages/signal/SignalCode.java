/*
 * Maps each signal to a one-byte wire code and back. toByte and parse are inverses over the
 * fifteen constants: codes 0 to 12 follow declaration order, then NEG_REQ and
 * TOOL_SVC_DISCONNECT_USER_REJECTION jump to 32 and 33. Any byte without a case parses to null,
 * and the strict argument does not change the result.
 */
package com.lannotia.messages.signal;

/**
 * Enumeration of supported Signals.
 */
public enum SignalCode
{
		ACK,
		NAK,
		ERROR,
		GET,
		SET,
		BoS,
		PEER_CONNECT_REQ,
		TOOL_SVC_REQ,
		PEER_DISCONNECT,
		TOOL_SVC_DISCONNECT,
		AUTH,
		ALERT,
		RECONNECT,
		NEG_REQ,
		TOOL_SVC_DISCONNECT_USER_REJECTION,
		;

	
	/**
	 * Returns the wire byte for a signal; the -1 default is reached only by a constant without a
	 * case here, and a null argument throws NullPointerException from the switch on an enum.
	 */
	public static byte toByte(SignalCode signalCode)
	{
		byte code = -1;
				         
		switch(signalCode)
		{
			case ACK:
				code = 0;
				break;
			case NAK:	
				code = 1;				
				break;
			case ERROR:				
				code = 2;
				break;		
			case GET:				
				code = 3;
				break;
			case SET:				
				code = 4;
				break;
			case BoS:				
				code = 5;
				break;
			case PEER_CONNECT_REQ:				
				code = 6;
				break;
			case TOOL_SVC_REQ:				
				code = 7;
				break;
			case PEER_DISCONNECT:				
				code = 8;
				break;
			case TOOL_SVC_DISCONNECT:				
				code = 9;
				break;
			case AUTH:				
				code = 10;
				break;
			case ALERT:				
				code = 11;
				break;
			case RECONNECT:				
				code = 12;
				break;
			// The codes skip from 12 to 32 here, so a new constant needs a matching case with the
			// same number in parse, or it will not round-trip.
			case NEG_REQ:
				code = 32;
				break;	
			case TOOL_SVC_DISCONNECT_USER_REJECTION:
				code = 33;
				break;
			default:	
				/* Deliberately Fail */
				break;
		}
		
		return code;				
	}
	
	/**
	 * Returns null for any byte without a case, such as 13 or -1, so a -1 from toByte comes back
	 * as null rather than a signal.
	 */
	public static SignalCode parse(byte value, boolean strict)
	{
		SignalCode type = null;
		
		switch(value)
		{
			case 0:
				type = SignalCode.ACK;
				break;		
			case 1:
				type = SignalCode.NAK;
				break;		
			case 2:
				type = SignalCode.ERROR;
				break;		
			case 3:
				type = SignalCode.GET;
				break;		
			case 4:
				type = SignalCode.SET;
				break;		
			case 5:
				type = SignalCode.BoS;
				break;		
			case 6:
				type = SignalCode.PEER_CONNECT_REQ;
				break;	
			case 7:
				type = SignalCode.TOOL_SVC_REQ;
				break;	
			case 8:
				type = SignalCode.PEER_DISCONNECT;
				break;
			case 9:
				type = SignalCode.TOOL_SVC_DISCONNECT;
				break;
			case 10:
				type = SignalCode.AUTH;
				break;
			case 11:
				type = SignalCode.ALERT;
				break;
			case 12:
				type = SignalCode.RECONNECT;
				break;
			case 32:
				type = SignalCode.NEG_REQ;
				break;	
			case 33:
				type = SignalCode.TOOL_SVC_DISCONNECT_USER_REJECTION;
				break;	
			default:
				/* Deliberately Fail */
				break;
		}
		
		return type;				
	}
}
