/*
 * Byte-array parameter whose wire form is just its bytes, with no length prefix; the length comes
 * from the caller of parse.
 */
package com.lannotia.messages.datatype;

import com.lannotia.messages.ApDataTypeEnum;
import com.lannotia.messages.ApParamValue;

public class ARRAY_BYTE extends ApParamValue{

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as 1024 zero bytes until setData or parse replaces it, so a fresh instance converts
	 * to 1024 bytes.
	 */
	public byte[] data = new byte[1024];
	
	public static ARRAY_BYTE createInstance(){
		return new ARRAY_BYTE();
	}


	public byte[] getData() {
		return data;
	}

	/**
	 * Stores a copy, so later changes to value do not reach this parameter.
	 */
	public void setData(byte[] value) {
		data = new byte[value.length];
		System.arraycopy(value, 0, data, 0, value.length);
	}


	@Override
	public byte[] convert() {
		return data;
	}

	protected void __Parse(byte data[], int startIndex, int length) throws Exception{

		if(data == null){
			throw new Exception("Data is Null");
		}

		// Copies exactly length bytes starting at startIndex.
		this.data = new byte[length];
		System.arraycopy(data, startIndex, this.data, 0, length);
	}

	public int getDataLength(){
		return data.length;
	}

	public ApDataTypeEnum getType(){
		return ApDataTypeEnum.ARRAY_BYTE;
	}
}
