/*
 * Holds a string parameter tagged as STRING_BASE64 and stored exactly as given, with no encoding
 * or decoding here; its wire form is the string's default-charset bytes without a length prefix.
 */
package com.lannotia.messages.datatype;

import com.lannotia.messages.ApDataTypeEnum;
import com.lannotia.messages.ApGenericParamDataType;

public class STRING_BASE64 extends ApGenericParamDataType<String> {

	private static final long serialVersionUID = 1L;
	private String data = "";

	public static STRING_BASE64 createInstance() {
		return new STRING_BASE64();
	}

	@Override
	public String getData() {
		return data;
	}

	@Override
	public void setData(String t) {
        data = t;
	}

	@Override
	public byte[] convert() {
		return data.getBytes();
	}

	@Override
	protected void __Parse(byte[] data, int startIndex, int length)
			throws Exception {
		if (data == null)
			throw new Exception("Data is Null");
		this.data = new String(data, startIndex, length);
	}

	/**
	 * Width is the character count; a list parse passes this as the length, so the value held
	 * before parsing decides how many bytes are read.
	 */
	@Override
	public int getDataLength() {
		return data.length();
	}

	@Override
	public ApDataTypeEnum getType() {
		return ApDataTypeEnum.STRING_BASE64;
	}
}
