package com.lannotia.core.transport;

/** 
 * Client side entry point to create Client Transport channel.
 *
 */
public interface IClientTransportChannel extends ITransportChannel {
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
	 * Gets the remote end point 
	 * @return Remote end point
	 */
	public String getRemoteEndPoint();
}
