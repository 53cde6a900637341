/*
 * Callbacks that an AsyncSocket's owner receives for a connect, data with its byte count, a send
 * result, a connection result and a disconnect with its cause.
 */
package com.lannotia.core.transport.socket;

public interface SocketObserver 
{
	void OnClientConnectedDelegate( AsyncSocket ba );    
	void OnDataReceivedDelegate( AsyncSocket ba, byte[] data , int howmuch );
	void OnDataSentDelegate( AsyncSocket ba , boolean success );   
	void OnChannelConnectionResultDelegate( AsyncSocket ba, boolean result );
	void OnChannelDisconnectedDelegate(AsyncSocket ba, Exception icke );
}
