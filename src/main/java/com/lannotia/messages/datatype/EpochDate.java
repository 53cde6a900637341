/*
 * Byte codes naming the epoch that a DATETIME's seconds count from; the code is written as its
 * first byte.
 */
package com.lannotia.messages.datatype;

public class EpochDate {
	
	public static final byte Default = 0;
	public static final byte Jan010001 = 1;//1/1/0001
	public static final byte Jan011970 = 2;//1/1/1970
	public static final byte Jan012001 = 3;//1/1/2001
}
