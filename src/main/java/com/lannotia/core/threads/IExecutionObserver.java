package com.lannotia.core.threads;

/**
 * An observer to be notified when feature tasks start, complete or fail
 *
 */
public abstract interface IExecutionObserver {

	public abstract void featureTaskCompleted();
	
	/**
	 * Runs on the worker thread just before the task itself.
	 */
	public abstract void featureTaskInitiated();
	
	/**
	 * @param exc the exception raised by the task
	 */
	public abstract void featureTaskErrored(Exception exc);
}
