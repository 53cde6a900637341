package com.lannotia.core.stack.link;

/**
 * On Link Inactivity Timeout Delegate.
 */
public interface OnLinkInactivityTimeoutDelegate {
	/**
	 * On Link Inactivity Timeout.
	 * 
	 * @param inactivityPeriodInMilliseconds
	 *            inactivity Period In Milliseconds.
	 */
	void OnLinkInactivityTimeout(final long inactivityPeriodInMilliseconds);
}
