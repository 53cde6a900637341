package com.lannotia.sandy.sandbag;

/**
 * Bool Enumeration
 * @hide
 */
public enum Bool
{
	/**
	 * True value
	 */
	True,

	/**
	 * False value
	 */
	False

}
