package com.lannotia.sandy.sandbag;

import java.io.Serializable;

/**
 * Sandy Result Value with a Usable Result Value
 */
public class ApResultValue implements Serializable
{
	/**
	 * The Result Status
	 */
	public static final int status = 0;


}
