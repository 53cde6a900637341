/*
 * Holds a string parameter whose wire form is the string's bytes in the platform default charset,
 * with no length prefix.
 */
package com.lannotia.messages.datatype;

import com.lannotia.messages.ApDataTypeEnum;
import com.lannotia.messages.ApGenericParamDataType;

public class STRING_ASCII extends ApGenericParamDataType<String> {

	private static final long serialVersionUID = 1L;
	private String data = "";

	public static STRING_ASCII createInstance() {
		return new STRING_ASCII();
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
	 * Width is the character count, so when MessageUtil parses a list this field reads as many
	 * bytes as the string it held beforehand, zero for a fresh instance.
	 */
	@Override
	public int getDataLength() {
		return data.length();
	}

	@Override
	public ApDataTypeEnum getType() {
		return ApDataTypeEnum.STRING_ASCII;
	}
}
