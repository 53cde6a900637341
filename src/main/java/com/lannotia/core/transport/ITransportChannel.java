package com.lannotia.core.transport;

/** 
 * General entry point to create Transport channel that provides a 
 * Client connectoins.
 *
 */
public interface ITransportChannel {
	
	/**
	 * Connects to the selected server 
	 * @param ipAddress
	 * @param port
	 */
	public void connect(String ipAddress, int port);
	
	/**
	 * connects to a server with a delegate to get the final result
	 * @param ipAddress
	 * @param port
	 * @param onChannelConnectionResult 
	 */
	public void connect(String ipAddress, int port, EnumConnectionResult.OnChannelConnectionResultDelegate onChannelConnectionResult);
	
	/**
	 * Begins to read information from the incoming connection.
	 * <br>Notice: onDataReceived event notification, this message is going to be notified in its own thread
	 */
	public void beginDataRead();
	
	/**
	 * Begins to read information from the incoming connection.
	 * <br> NOTE: Data received event notification, this message will be notified on its own thread
	 * @param onDataReceived receive a byte array. A callback to it
	 */
	public void beginDataRead(EnumConnectionResult.OnDataReceivedDelegate onDataReceived);
	
	/**
	 * Sends data through the Transport connection. 
	 * @param Data to be sent to the Remote end	 
	 */
	public void sendData(byte[] data);
	
	/**
	 * Disconnects the transport 
	 */
	public void disconnect();
	
	/**
	 * Disposes the remaining, components or a current Transport session
	 */
	public void dispose();
	
	/**
	 * Gets the remote end point
	 * @return Remote end point
	 */
	public String getRemoteEndPoint();

}
