/*
 * Measures wall-clock time since the last reset; reset must come first, since presetTime starts at
 * zero.
 */
package com.lannotia.sandy.core;

import com.lannotia.sandy.sandbag.IStopwatch;

public class StopWatch implements IStopwatch {
	private long presetTime;
	protected StopWatch() 
	{		
	}

	@Override
	public void reset() {
		this.presetTime = System.currentTimeMillis();
	}

	@Override
	public long getElapsedInSeconds() {
		// Integer division truncates, e.g. 2999 ms gives 2.
		return getElapsedInMilliseconds() / 1000;
	}

	@Override
	public long getElapsedInMilliseconds() {
		return System.currentTimeMillis() - this.presetTime;		
	}

}
