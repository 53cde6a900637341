package com.lannotia.sandy.sandbag;

/**
 * String Result.  
 * This contains the main holder of results for string based functions.  
 * 
 * @hide
 */
public class StringResult extends SResult<string>
{
	/**
	 * Creates a blank string result.
	 */
	public StringResult()
	{
		super(new string());
	}
	
	/**
	 * Creates a string result initialized with a string.
	 *
	 * @param content the content
	 */
	public StringResult(String content)
	{
		// A null content leaves value null, unlike the no-arg constructor, which holds "".
		super(new string(content));
	}
}
