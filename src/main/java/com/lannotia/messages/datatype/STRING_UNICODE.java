/*
 * Holds a string whose wire form is a length prefix followed by two bytes per char, high byte
 * first. The prefix counts its own bytes plus the text bytes; setData and the constructor compute
 * it from the text, while __Parse takes it from the input, and getDataLength and convert both size
 * their output from it.
 */
package com.lannotia.messages.datatype;

import com.lannotia.messages.ApDataTypeEnum;
import com.lannotia.messages.ApGenericParamDataType;

public class STRING_UNICODE extends ApGenericParamDataType<String> {
	private static final long serialVersionUID = 1L;
	private INT_32 dataLen = new INT_32();
	private String text="";
	public STRING_UNICODE()
	{
		// An empty string's total width is just the width of the prefix.
		dataLen.setData(dataLen.getDataLength());
	}
	@Override
	public ApDataTypeEnum getType() 
	{
		return ApDataTypeEnum.STRING_UNICODE;			
	}
	public String getData() {
		return text;
	}
	public void setData(String value) {
		text = value;
		dataLen.setData(text.length()*2  + dataLen.getDataLength());
	}
	
	@Override
	public int getDataLength() {
		return dataLen.getData();
	}
	
	@Override
	protected void __Parse(byte[] data, int startIndex, int length) {
		try
		{
			if(data == null)
			{
				throw (new Exception("Data is Null"));
			}						
			if(data.length < (startIndex + 4))
			{
				throw (new Exception("Insufficient Data Length"));
			}		
			
			dataLen.parse(data,startIndex,4);
			int declaredLength = dataLen.getData();
			// Rejects a declared length under 4, which would leave no room for the prefix, or one
			// whose text part runs past the end of the array. Example: declared 8 at startIndex 0
			// needs at least 8 bytes and yields two chars.
			if(declaredLength < 4 || declaredLength - 4 > data.length - (startIndex + 4))
			{
				throw (new Exception("Insufficient Data Length"));
			}
			byte[] strData  = new byte[declaredLength - 4];
			int offset = startIndex + 4;
			for(int i=0;i<strData.length;i++)
			{
				strData[i] = data[i+offset];
			}
			text = GetString(strData);
		}
		catch(Exception e)
		{
			// Keep the length prefix in step with the text that is still held.
			setData(text);
		}
		
	}
	
	
	private byte[] GetBytes()
	{
		char[] chars = text.toCharArray();
		byte[] dataBytes = new byte[chars.length * 2];
		int index = 0;
		short ch;			
		for (int i = 0; i < chars.length; i++) {
				ch = (short)chars[i];
				// Example: 'A' (0x0041) becomes 0x00 then 0x41.
				dataBytes[index] = (byte) (short)(( ch & 0xFF00) >> 8);
				dataBytes[index + 1] = (byte) (short)(ch & 0x00FF);
				index += 2;
			}
		return dataBytes;
	}
	private String GetString(byte[] bytes){
		char[] chars = new char[bytes.length / 2];
		int index = 0;
		short ch=0;
		int fullBoost = 0x0000FF00;
		int lowBoost = 0x00FF;
		for (int i = 0; i < chars.length; i++) {
			// The masks stop a byte of 0x80 or above from sign-extending; an odd trailing byte is
			// dropped by the integer division above.
			ch = (short)((short)(bytes[index] << 8 & fullBoost) + (short)(bytes[index+1] & lowBoost));
				
			chars[i] = (char)ch;
			index += 2;
		}
		return new String(chars);
	}
	public byte[] convert() {
		byte[] retVal = new byte[dataLen.getData()];
		int i=0;
		byte[] convData = dataLen.convert();
		for(i=0;i<convData.length;i++)
			retVal[i] = convData[i];
		byte[] unicodeBytes = GetBytes();
		for(i=0;i<unicodeBytes.length;i++)
			retVal[i+4] = unicodeBytes[i];
		return retVal;
	}
}
