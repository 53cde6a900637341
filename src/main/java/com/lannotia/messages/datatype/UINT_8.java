/*
 * Holds a single-byte parameter copied to and from the wire unchanged; the boolean constructor and
 * the shared TRUE and FALSE instances encode true as 1 and false as 0.
 */
package com.lannotia.messages.datatype;

import com.lannotia.messages.ApDataTypeEnum;
import com.lannotia.messages.ApGenericParamDataType;

public class UINT_8 extends ApGenericParamDataType<Byte>{
	
	private static final long serialVersionUID = 1L;
	/**
	 * These shared instances can be changed through setData, and such a change is seen wherever
	 * they are used.
	 */
	public static final UINT_8 TRUE = new UINT_8(true);
	public static final UINT_8 FALSE = new UINT_8(false);
	
	private Byte data = 0;
	
	public UINT_8() {
		this.data = 0;
	}
	
	public UINT_8(byte value)
	{
		data = value;
	}
	
	public UINT_8(boolean value)
	{
		data = value?(byte)1:(byte)0;
	}
	
	@Override
	public byte[] convert() {
		byte[] data = new byte[1];
		data[0] = this.data;
		return data;
	}

	@Override
	public Byte getData() {
		return this.data;
	}

	@Override
	public void setData(Byte value) {
		this.data = value;
	}

	@Override
	public ApDataTypeEnum getType() {
		return ApDataTypeEnum.UINT_8;
	}

	@Override
	protected void __Parse(byte[] data, int startIndex,int length) throws Exception {
		if(data == null)
			throw(new Exception("Data is Null"));
		// Reads only the byte at startIndex; the length argument is not used.
		this.data = data[startIndex];		
	}

	@Override
	public int getDataLength() {
		return 1;
	}
	
	public static UINT_8 createInstance()
	{
		return new UINT_8();
	}

}
