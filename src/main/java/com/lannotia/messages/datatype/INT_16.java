/*
 * Signed 16-bit parameter written as two big-endian bytes.
 */
package com.lannotia.messages.datatype;

import com.lannotia.messages.ApDataTypeEnum;
import com.lannotia.messages.ApGenericParamDataType;

public class INT_16 extends ApGenericParamDataType<Short>{

	private static final long serialVersionUID = 1L;
	private Short data 	= 0;

	public INT_16(){
		data = 0;
	}

	public static INT_16 createInstance(){
		return new INT_16();
	}

	@Override
	public byte[] convert() {
		byte[] rawData = new byte[2];
		int x = 0;
		// High byte first; e.g. 0x1234 gives 0x12, 0x34, and -1 gives 0xFF, 0xFF.
		rawData[x++] = (byte)((data & 0xFF00) >> 8);
		rawData[x++] = (byte)((data & 0x00FF));
		return rawData;
	}

	@Override
	public Short getData() {
		return data;
	}

	@Override
	public void setData(Short value) {
		data = value;
	}

	@Override
	public ApDataTypeEnum getType() {
		return ApDataTypeEnum.INT_16;
	}

	@Override
	protected void   __Parse(byte[] data, int startIndex, int length) throws Exception{

		if(data == null){
			throw new Exception("Data is Null");
		}
		// Rebuilds the value from the two bytes at startIndex, ignoring length; the cast to short
		// restores the sign, so 0xFF 0xFE reads back as -2.
		this.data = (short)(((data[startIndex]<<8)&0xFF00) + (data[startIndex + 1]&0xFF));
	}

	@Override
	public int getDataLength() {
		return 2;
	}
}
