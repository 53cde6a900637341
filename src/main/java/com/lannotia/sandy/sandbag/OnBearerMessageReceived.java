package com.lannotia.sandy.sandbag;

/**
 * Bearer Message Receive event
 *
 */
public interface OnBearerMessageReceived 
{
	/**
	 * On bearer message event handler
	 * @param data
	 */
	void onBearerMessageReceived(byte[] data);
}
