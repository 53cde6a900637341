package com.lannotia.sandy.core;

import com.lannotia.sandy.sandbag.ITask;

public class Task implements ITask {

	/**
	 * Passing 0 waits until notified. A negative value makes Object.wait throw.
	 */
	@Override
	public void wait(int milliseconds) throws InterruptedException {		
		// Object.wait requires holding this object's monitor
		synchronized (this) {
			super.wait(milliseconds);
		}
	}

}
