/*
 * Runnable task whose onStopped is called when its labor is stopped.
 */
package com.lannotia.core.threads;

public interface IFeatureTask extends Runnable {
	public abstract void run();
	public abstract void onStopped();
}
