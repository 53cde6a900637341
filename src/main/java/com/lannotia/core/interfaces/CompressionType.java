/*
 * Byte tags naming the compression applied: 0 for none, 1 for GZip.
 */
package com.lannotia.core.interfaces;

public class CompressionType
{
	public static final byte None = 0;
	public static final byte GZip = 1;
}
