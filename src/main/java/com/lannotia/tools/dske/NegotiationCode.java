/*
 * Maps negotiation codes to the wire bytes 1 to 5 and back; NONE and any byte that is not
 * recognised map to 0 and NONE.
 */
package com.lannotia.tools.dske;

public enum NegotiationCode {
	NONE,
	CHALLENGE,
	RESPONSE,
	RESULT,
	COMMIT,
	RENEGOTIATE;

	public static byte getByteValue(NegotiationCode negotiationCode) {
		switch(negotiationCode) {
		case CHALLENGE:
			return (byte)1;
		case RESPONSE:
			return (byte)2;
		case RESULT:
			return (byte)3;
		case COMMIT:
			return (byte)4;
		case RENEGOTIATE:
			return (byte)5;
		case NONE:
		default:
			return (byte)0;
		}		
	}

	public static NegotiationCode getEnum(byte b) {
		switch(b) {
		case 1:
			return CHALLENGE;
		case 2:
			return RESPONSE;
		case 3:
			return RESULT;
		case 4:
			return COMMIT;
		case 5:
			return RENEGOTIATE;
		case 0:
		default:
			return NONE;
		}		
	}
}
