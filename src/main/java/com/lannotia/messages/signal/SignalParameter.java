/*
 * Encodes one named, typed parameter value as a self-describing record and decodes it back. The
 * type-only constructor creates an empty value of the matching data type class for parse to fill,
 * which SignalMessage.getParameter relies on. The name and value constructor builds a parameter
 * whose getBytes output SignalMessage.addParameter appends to a message.
 */
package com.lannotia.messages.signal;

import com.lannotia.messages.ApDataTypeEnum;
import com.lannotia.messages.ApParamValue;
import com.lannotia.messages.datatype.ARRAY_BYTE;
import com.lannotia.messages.datatype.ARRAY_RAWBYTE;
import com.lannotia.messages.datatype.DOUBLE;
import com.lannotia.messages.datatype.INT_16;
import com.lannotia.messages.datatype.INT_32;
import com.lannotia.messages.datatype.INT_64;
import com.lannotia.messages.datatype.STRING_ASCII;
import com.lannotia.messages.datatype.STRING_BASE64;
import com.lannotia.messages.datatype.UINT_16;
import com.lannotia.messages.datatype.UINT_32;
import com.lannotia.messages.datatype.UINT_8;

public class SignalParameter<T extends ApParamValue> 
{
	public String 			name = "";
	public T 				value;
	public ApDataTypeEnum 	type;

	/**
	 * For NONE or a type without a case the value stays null, and parse on such a parameter then
	 * throws NullPointerException.
	 */
	@SuppressWarnings("unchecked")
	public SignalParameter(ApDataTypeEnum type)
	{		
		switch(type)
		{
		case NONE:
			this.value = null;
			break;
		case UINT_8: 
			this.value = (T)UINT_8.createInstance();		
			break;
		case INT_16: 
			this.value = (T)INT_16.createInstance();
			break;
		case UINT_16:
			this.value = (T)UINT_16.createInstance();
			break;
		case INT_32:
			this.value = (T)INT_32.createInstance();
			break;
		case UINT_32:
			this.value = (T)UINT_32.createInstance();
			break;
		case INT_64:
			this.value = (T)INT_64.createInstance();
			break;
		case DOUBLE:
			this.value = (T)DOUBLE.createInstance();
			break;
		case STRING_ASCII:
			this.value = (T)STRING_ASCII.createInstance();
			break;
		case STRING_BASE64:
			this.value = (T)STRING_BASE64.createInstance();
			break;
		case ARRAY_BYTE:
			this.value = (T)ARRAY_BYTE.createInstance();
			break;
		case ARRAY_RAWBYTE:
			this.value = (T)ARRAY_RAWBYTE.createInstance();
			break;
		default:
			this.value = null;
			break;
		}
	}

	public SignalParameter(String name, T value) 
	{
		this.name = name;
		this.value = value;
	}

	public T getValue()
	{
		return value;
	}
	
	/**
	 * Reads the type from the value, so it throws NullPointerException when value is null.
	 */
	public ApDataTypeEnum getType()
	{
		return value.getType();
	}

	protected byte[] getBytes()
	{
		// Record size is 2 length bytes, 1 name length byte and 1 type byte plus the name and
		// data; "URI" with a 4-byte value gives 11 bytes: 00 0B 03 'U' 'R' 'I', the type byte,
		// then the four value bytes.
		byte[] values = new byte[3+1+name.length()+value.getDataLength()];
		short len = (short)values.length;
		values[0] = (byte)((len&0xFF00)>>8);
		values[1] = (byte)(len&0x00FF);
		values[2] = (byte)(name.length());
		byte[] temp = name.getBytes();
		for (int i = 0; i < name.length(); i++) 
		{ 
			values[i+3] = temp[i]; 
		}
		values[3+name.length()] = ApDataTypeEnum.getByteValue(value.getType());
		temp = value.convert();
		for (int i = 0; i < temp.length; i++) 
		{ 
			values[3+1+name.length() + i] = temp[i]; 
		}
		return values;
	}

	protected void parse(byte[] temp) throws Exception
	{
		// Reassembles the big-endian record length written by getBytes; narrowing to short turns
		// lengths above 32767 negative.
		short len = (short)(((temp[0] & 0xFF) << 8) + (temp[1] & 0xFF));
		byte len1 = temp[2];
		name = new String(temp,3,len1);

		// Value follows the length, name length, name and data type fields
		short valueLen = (short)(len - len1 - 4);

		// For the 11-byte "URI" record, valueLen is 11 - 3 - 4 = 4 and reading starts at offset 7,
		// just past the type byte.
		value.parse(temp, len1+4, valueLen);
	}
}
