package com.lannotia.core.stack.link;

/**
 * On Link Data Received Delegate.
 */
public interface OnLinkDataReceivedDelegate {

	/**
	 * On Link Data Received.
	 * 
	 * @param bytes
	 *            in bytes
	 * @param sender
	 *            sender
	 */
	void linkDataReceived(byte[] bytes, Object sender);
}
