/*
 * Base for responses. The body opens with the two-byte sequence number of the request being
 * answered, followed by the subclass payload from getBearerResponseMsgBytes and
 * parseBearerResponseMsg.
 */
package com.lannotia.messages.bearer;

import com.lannotia.messages.datatype.UINT_16;

public abstract class BearerResponseMessage extends BearerMessage 
{
		
	private long refSeqNum = 0;	
	protected BearerResponseMessage() {
		super();
		msgType =  BearerMsgType.RESPONSE;
	}
	
	public BearerResponseMessage(int refSeqNum) {
		super();
		msgType =  BearerMsgType.RESPONSE;
		this.refSeqNum = refSeqNum;			
	}
		
	/**
	 * Copies the request's sequence number and class ID, so the header carries the same class ID
	 * and the reference points back at the request; a null request leaves both at zero.
	 */
	public BearerResponseMessage(BearerRequestMessage req) {
		super();
		msgType =  BearerMsgType.RESPONSE;
		if(req != null){
			refSeqNum = req.getSequenceNumber();
			classID = req.getClassID();
		}		
	}

	/**
	 * @return the refSeqNum
	 */
	public long getReferenceSequenceNumber() {
		return refSeqNum;
	}

	
	protected byte[] __GetBytes(){
		byte[] respData = getBearerResponseMsgBytes();
		
		byte[] ret = new byte[respData.length + 2]; 	
		
		// Writes the low 16 bits big-endian, the same layout BearerMessage uses for its own
		// sequence number; e.g. 0x012C gives 0x01, 0x2C.
		ret[0] = (byte)((refSeqNum & 0xFF00) >> 8);
		ret[1] = (byte)((refSeqNum & 0xFF));
		
		System.arraycopy(respData, 0, ret, 2, respData.length);
		
		return ret;
	}
	
	protected void  __Parse(byte[] data) throws Exception{
		refSeqNum = (UINT_16.byteArrayToInt(data, 0));
		
		// The subclass parser receives only its payload, starting at index 0.
		byte[] respData = new byte[data.length - 2];		
		System.arraycopy(data, 2, respData, 0, respData.length);	
		
		parseBearerResponseMsg(respData);
		
	}
	
	protected abstract byte[] getBearerResponseMsgBytes();
	
	protected abstract void parseBearerResponseMsg(byte[] data) throws Exception;

	public String toString(){
		return String.format("Response Class ID %d referenceSeqNumber %d", classID,  refSeqNum);
	}
}
