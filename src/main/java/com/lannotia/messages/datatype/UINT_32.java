/*
 * Holds an unsigned 32-bit parameter written and read as four bytes, most significant first; the
 * width is fixed at four and the length argument of __Parse is ignored.
 */
package com.lannotia.messages.datatype;

import com.lannotia.messages.ApDataTypeEnum;
import com.lannotia.messages.ApGenericParamDataType;
import com.lannotia.messages.datatype.unsigned.UnsignedInteger;

public class UINT_32 extends ApGenericParamDataType<UnsignedInteger> {
	
	private static final long serialVersionUID = 1L;
	private UnsignedInteger data = new UnsignedInteger(0L);
	
	public static UINT_32 createInstance()
	{
		return new UINT_32();
	}
	
	@Override	
	public UnsignedInteger getData() {
		return data;
	}

	@Override
	public void setData(UnsignedInteger t) {
		this.data = t;
	}

	@Override
	public byte[] convert() {
		int index = 0;
		byte[] rawData = new byte[4];
		// Working on the long value keeps the top byte of values at or above 2^31 unsigned;
		// 3000000000 gives B2 D0 5E 00.
		rawData[index++] = (byte) (((data.longValue()&0xFF000000L)>>24));
		rawData[index++] = (byte) (((data.longValue()&0x00FF0000L)>>16));
		rawData[index++] = (byte) (((data.longValue()&0x0000FF00L)>>8));
		rawData[index++] = (byte) (data.longValue() & 0x000000FF);
		return rawData;
	}

	public static long byteArrayToLong(byte[] b,int offset) {
		long value = 0;
		for (int i = 0; i < 4; i++) {
			int shift = (4 - 1 - i) * 8;
			// Casting to long before shifting keeps 0xFF in the top byte from turning the result
			// negative; four 0xFF bytes give 4294967295.
			value += ((long)(b[i + offset] & 0x000000FF)) << shift;
		}
		return value;
	}

	@Override
	protected void __Parse(byte[] data , int startIndex,int length)  throws Exception
	{
		if (data == null)
			throw new Exception("Data is Null");
		this.data = new UnsignedInteger(byteArrayToLong(data,startIndex));
	}
	
	@Override
	public int getDataLength() {
		return 4;
	}
	
	@Override
	public ApDataTypeEnum getType() {
		return ApDataTypeEnum.UINT_32;
	}
}
