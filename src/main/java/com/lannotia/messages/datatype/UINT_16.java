/*
 * Holds an unsigned 16-bit parameter written and read as two bytes, most significant first; the
 * width is fixed at two and the length argument of __Parse is ignored.
 */
package com.lannotia.messages.datatype;

import com.lannotia.messages.ApDataTypeEnum;
import com.lannotia.messages.ApGenericParamDataType;
import com.lannotia.messages.datatype.unsigned.UnsignedShort;

public class UINT_16 extends ApGenericParamDataType<UnsignedShort> {

	private static final long serialVersionUID = 1L;
	UnsignedShort data = new UnsignedShort(0);

	public static UINT_16 createInstance() {
		return new UINT_16();
	}

	@Override
	public UnsignedShort getData() {
		return data;
	}

	@Override
	public void setData(UnsignedShort t) {
        data = t;
	}

	@Override
	public byte[] convert() {
		int index = 0;
		byte[] rawData = new byte[2];
		// Only the low 16 bits of the value are written.
		rawData[index++] = (byte) (((data.intValue() & 0x0000FF00) >> 8));
		rawData[index++] = (byte) (data.intValue() & 0x000000FF);
		return rawData;
	}

	public static int byteArrayToInt(byte[] b,int offset) {
		int value = 0;
		for (int i = 0; i < 2; i++) {
			int shift = (2 - 1 - i) * 8;
			// Masking to 0xFF stops sign extension, so bytes 0xFF 0xFF give 65535 and 0x12 0x34
			// give 4660.
			value += (b[i + offset] & 0x000000FF) << shift;
		}
		return value;
	}

	@Override
	protected void __Parse(byte[] data, int startIndex, int length)
			throws Exception {
		if (data == null)
			throw new Exception("Data is Null");
		this.data = new UnsignedShort(byteArrayToInt(data, startIndex));
	}

	@Override
	public int getDataLength() {
		return 2;
	}

	@Override
	public ApDataTypeEnum getType() {
		return ApDataTypeEnum.UINT_16;
	}
}
