/*
 * Frames bearer messages as a four-byte header followed by a body. The header holds a 16-bit
 * big-endian sequence number, a message-type byte and a class ID; subclasses write the body in
 * __GetBytes and read it in __Parse. getBytes and parse handle the header, so subclasses only deal
 * with the body. Each new instance takes the next value of a counter shared by all instances, and
 * parse then replaces that number with the one carried in the data.
 */
package com.lannotia.messages.bearer;

import com.lannotia.messages.ApMessage;
import com.lannotia.messages.ApParamValue;
import com.lannotia.messages.datatype.MessageUtil;
import com.lannotia.messages.datatype.UINT_16;

import java.util.Vector;

public abstract class BearerMessage extends ApMessage {

	/**
	 * Shared by every instance and incremented in the constructor without any locking.
	 */
	private static short SeqNumCount = 0;

	private long sequenceNum = 0;
	protected BearerMsgType msgType = BearerMsgType.NONE;
	protected byte classID = 0;
	protected Vector<ApParamValue> simpleParameters = new Vector<ApParamValue>();

	public BearerMessage() {
		// Masked to the low 16 bits so it fits the two header bytes; e.g. a counter of 300 gives
		// header bytes 0x01 0x2C.
		sequenceNum = (++SeqNumCount) & 0xFFFF;
	}

	/**
	 * @return the sequenceNum
	 */
	public final long getSequenceNumber() {
		return sequenceNum;
	}
	/**
	 * @return the msgType
	 */
	public final BearerMsgType getMessageType() {
		return msgType;
	}
	/**
	 * @return the classID
	 */
	public final byte getClassID() {
		return classID;
	}




	/* (non-Javadoc)
	 * @see com.lannotia.messages.ApMessage#getBytes()
	 */
	@Override
	public byte[] getBytes() {
		byte[] data = __GetBytes();
		// A null body still yields the four header bytes on their own.
		byte[] newData = new byte[(data == null ? 0 : data.length ) + 4];
		
		newData[0] = (byte)((sequenceNum & 0xFF00) >> 8);
		newData[1] = (byte)((sequenceNum & 0xFF));		
		newData[2] = BearerMsgType.getByteValue(msgType);
		newData[3] = classID;
		
		if(data != null)
			System.arraycopy(data, 0, newData, 4, data.length);
				
		return newData;
	}

	@Override
	public void parse(byte[] data) throws Exception {
		// Expects at least the four header bytes; a type byte outside 0 to 3 decodes to NONE
		// through getEnum.
		sequenceNum = (UINT_16.byteArrayToInt(data, 0));
		msgType = (BearerMsgType.getEnum(data[2]));
		classID = data[3];

		// Strips the header so the subclass parser sees its body starting at index 0.
		byte[] msg = new byte[data.length - 4];
		System.arraycopy(data, 4, msg, 0, msg.length);
		
		__Parse(msg);
	}

	protected abstract byte[] __GetBytes();

	protected abstract void  __Parse(byte[] data) throws Exception;
	
	
	public static boolean isRequest(BearerMessage msg){
		return msg.msgType == BearerMsgType.REQUEST;
	}
	
	public boolean isRequest(){
		return msgType == BearerMsgType.REQUEST;
	}
	
	public static boolean isResponse(BearerMessage msg){
		return msg.msgType == BearerMsgType.RESPONSE;
	}
	
	public boolean isResponse(){
		return msgType == BearerMsgType.RESPONSE;
	}
	/**
	 * Fills simpleParameters from data starting at startIndex; paired with
	 * __SerializeSimpleParameterList, it lets subclasses whose body is only a parameter list reuse
	 * one shared format.
	 */
	protected void  __ParseIntoSimpleParameterList(byte[] data,int startIndex){
		MessageUtil.ParseIntoParametersList(simpleParameters, data, startIndex);
	}
	protected byte[] __SerializeSimpleParameterList(){
		return MessageUtil.Serialize(simpleParameters);
	}
	public boolean isPost() {
		return msgType == BearerMsgType.POST;
	}
}
