package com.lannotia.core.stack.link;

/**
 * Delegate used to send keep-alive packets on the link.
 */
public interface SendKeepAliveDelegate {

	/**
	 * Send Keep Alive.
	 * 
	 * @param data
	 *            data
	 */
	void sendKeepAlive(final byte[] data);
}
