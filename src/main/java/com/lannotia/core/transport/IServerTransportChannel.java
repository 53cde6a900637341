package com.lannotia.core.transport;

/** 
 * Server side entry point to create Transport channel with server operations
 *
 */
public interface IServerTransportChannel {
	/**
	 * Bind to the server address and start listen to incoming connections 
	 * @param serverAddress
	 * @param serverPort
	 */
	public void bind(String serverAddress, int serverPort);
	
	/**
	 * Closes the server transport channel and does not longer accepts incoming connections. 
	 */
	public void closeServerTransportChannel();

	/**
	 * Gets the server port 
	 * @return server port
	 */
	public int getServerPort();
	
	/**
	 * Disposes the remaining, components or a current Transport session
	 */
	public void dispose();
}
