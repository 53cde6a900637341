package com.lannotia.sandy.sandbag;

/**
 * Modules should Implement this class to support cross module messaging
 */
public interface IBridgeAdapter 
{
	
	/**
	 * Send the byte[] to the opposite adapter
	 * @param data
	 */
	void sendBearerMessage(byte[] data);
	
	/**
	 * Gets the module id associated with the adapter
	 * @return Module Id
	 */
	int getModuleId();
	
	/**
	 * Sets the on receive callback for the adapter
	 * @param callback
	 */
	void setOnBearerMessageReceived(OnBearerMessageReceived callback);
	
	/**
	 * Dispose of the bridge adapter.
	 */
	void dispose();
}
