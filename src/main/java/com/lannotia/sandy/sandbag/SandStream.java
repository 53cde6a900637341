package com.lannotia.sandy.sandbag;

/**
 * Basic stream class
 */

public class SandStream {

	/**
	 * Write to stream
	 * @param value
	 */
	public void write(Object value)
	{
		
	}
	
	/**
	 * Flush the stream buffer
	 */
	public void flush()
	{
		
	}
}
