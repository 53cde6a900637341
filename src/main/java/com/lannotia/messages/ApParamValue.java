package com.lannotia.messages;

import java.io.Serializable;

/**
 * The root of LannoTia data types
 */
public abstract class ApParamValue implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Get the bytes representation of this object
	 * @return bytes representation of this object
	 */
	public abstract byte[] convert();
	
	/**
	 * Parse the object from the given byte array
	 * @param data the byte array to parse
	 * @param index the start index in the bytes array to start parsing from
	 * @param length the number of bytes to parse
	 * @throws Exception 
	 */
	public void parse(byte[] data, int index, int length) throws Exception {

		// Is Null
		if (data == null) {

			// Only null data is rejected here; bounds on index and length are left to each __Parse
			// implementation.
			throw new Exception("Data cannot be Null");
		}

		if (index > data.length) {
		}

		__Parse(data, index, length);
	}

	protected abstract void __Parse(byte[] data, int index, int length) throws Exception;

	/**
	 * Message classes sum these lengths to size buffers and to compute field offsets, so this must
	 * match what convert() produces.
	 */
	public abstract int getDataLength();

	public abstract ApDataTypeEnum getType();
}
