package com.lannotia.sandy.sandbag;

import java.io.Serializable;

/**
 * Sandy Result Value.
 * This lightweight abstraction encapsulates
 * the result of an operation.  contains only status
 * which can be ok or error
 * 
 * @hide
 */
public class SResultValue implements Serializable 
{
	/**
	 * The Result Status
	 */
	public int status = 0;
	
	
	
}
