package com.lannotia.core.stack.link;

/**
 * On Dead Link Detected Delegate.
 */
public interface OnDeadLinkDetectedDelegate {

	/**
	 * On Dead Link Detected.
	 * 
	 * @param inactivityPeriodInMilliseconds
	 *            inactivity Period In Milliseconds.
	 */
	void onDeadLinkDetected(final long inactivityPeriodInMilliseconds);
}
