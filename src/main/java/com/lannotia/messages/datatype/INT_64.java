/*
 * Signed 64-bit parameter written as eight big-endian bytes; DATETIME uses it for its seconds
 * count.
 */
package com.lannotia.messages.datatype;

import com.lannotia.messages.ApDataTypeEnum;
import com.lannotia.messages.ApGenericParamDataType;

public class INT_64 extends ApGenericParamDataType<Long>{

	private static final long serialVersionUID = 1L;
	private Long data   = 0L;	
	public static INT_64 createInstance(){
		return new INT_64();
	}
	
	@Override	
	public Long getData() {
		return data;
	}

	@Override	
	public void setData(Long value) {
		data = value;		
	}
	
	@Override
	public byte[] convert(){		
		byte[] rawData = new byte[8];		
		int x = 0;
		// Each byte is masked, then shifted into the lowest position, and the cast keeps those
		// eight bits; e.g. 0x0102030405060708 gives bytes 01 through 08 in that order.
		rawData[x++] = (byte)((data & 0xFF00000000000000L) >> 56);
		rawData[x++] = (byte)((data & 0x00FF000000000000L) >> 48);
		rawData[x++] = (byte)((data & 0x0000FF0000000000L) >> 40);
		rawData[x++] = (byte)((data & 0x000000FF00000000L) >> 32);
		rawData[x++] = (byte)((data & 0x00000000FF000000L) >> 24);
		rawData[x++] = (byte)((data & 0x0000000000FF0000L) >> 16);
		rawData[x++] = (byte)((data & 0x000000000000FF00L) >> 8);
		rawData[x++] = (byte)((data & 0x00000000000000FFL));
		return rawData;
	}
	
	@Override
	protected void __Parse(byte[] data, int startIndex,int length) throws Exception {		if(data == null){
		throw new Exception("Data is Null");
	}
	// Each byte is masked to 0..255 before widening and shifting so its sign does not spread; the
	// eight bytes at startIndex are used and length is ignored.
	long aBit7 =   ((long)(data[startIndex+0]&0xFF))<<56; 
	long aBit6 =   ((long)(data[startIndex+1]&0xFF))<<48;
	long aBit5 =   ((long)(data[startIndex+2]&0xFF))<<40;
	long aBit4 =   ((long)(data[startIndex+3]&0xFF))<<32;
	long aBit3 =   ((long)(data[startIndex+4]&0xFF))<<24;
	long aBit2 =   ((long)(data[startIndex+5]&0xFF))<<16;
	long aBit1 =   ((long)(data[startIndex+6]&0xFF))<<8;
	long aBit =  (long)(data[startIndex+7]&0xFF)<<0;

	// The shifted parts do not overlap, so adding them works like OR; a first byte of 0x80 or
	// above makes the result negative.
	this.data = aBit7+aBit6+aBit5+aBit4+aBit3+aBit2+aBit1+aBit;
	}

	@Override
	public int getDataLength() {
		return 8;
	}

	@Override
	public ApDataTypeEnum getType() {
		return ApDataTypeEnum.INT_64;
	}

	
}
