package com.lannotia.sandy.sandbag;

/**
 * Task class used for wrapping out callbacks into our porting process
 */
public interface ITask 
{
	/**
	 * Waits for a time span
	 *
	 * @param delayInMilliseconds the delay in milliseconds
	 * @throws InterruptedException 
	 */
	void wait(int delayInMilliseconds) throws InterruptedException;
}
