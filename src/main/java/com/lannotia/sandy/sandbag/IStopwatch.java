package com.lannotia.sandy.sandbag;

/**
 * Wrapper for a system stop watch class
 * @hide
 */
public interface IStopwatch 
{
	/**
	 * Reset.
	 */
	void reset();
	
	/**
	 * Gets the elapsed in seconds.
	 *
	 * @return the elapsed in seconds
	 */
	long getElapsedInSeconds();
	
	/**
	 * Gets the elapsed in milliseconds.
	 *
	 * @return the elapsed in milliseconds
	 */
	long getElapsedInMilliseconds();
}
