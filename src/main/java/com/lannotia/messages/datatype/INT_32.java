/*
 * Signed 32-bit parameter written as four big-endian bytes; ARRAY_RAWBYTE uses it as its length
 * prefix.
 */
package com.lannotia.messages.datatype;

import com.lannotia.messages.ApDataTypeEnum;
import com.lannotia.messages.ApGenericParamDataType;

public class INT_32 extends ApGenericParamDataType<Integer>{

	private static final long serialVersionUID = 1L;	
	Integer data = 0;	
	
	public Integer getData() {
		return data;

	}
	public void setData(Integer value) {
		this.data = value;

	}
	public static INT_32 createInstance(){
		return new INT_32();
	}

	@Override
	public byte[] convert(){
		byte[] rawData = new byte[4];
		int x = 0;
		// The arithmetic shift of a negative value does no harm because the cast keeps only the
		// low 8 bits; e.g. 0x80000001 gives 0x80, 0x00, 0x00, 0x01.
		rawData[x++] = (byte)((data & 0xFF000000) >> 24);
		rawData[x++] = (byte)((data & 0x00FF0000) >> 16);
		rawData[x++] = (byte)((data & 0x0000FF00) >> 8);
		rawData[x++] = (byte)((data & 0x000000FF));
		return rawData;
	}

	@Override
	protected void  __Parse(byte[] data, int startIndex,int length) throws Exception{
		if(data == null){
			throw new Exception("Data is Null");
		}		

		// Each byte is masked after shifting, so sign extension from Java's signed bytes cannot
		// leak into higher bits; the four bytes at startIndex are read and length is ignored.
		this.data = ((data[startIndex]<<24) & 0xFF000000) + 
					((data[startIndex + 1]<<16)& 0x00FF0000) + 
					((data[startIndex + 2]<<8)& 0x0000FF00) + 
					(data[startIndex + 3]& 0x000000FF);
	}

	@Override
	public int getDataLength() {
		return 4;
	}
	@Override
	public ApDataTypeEnum getType() {
		return ApDataTypeEnum.INT_32;
	}
}
