/*
 * Callbacks for AsyncSSLsocket; connection results arrive as EnumConnectionResult ordinals, and
 * received data comes with an extra int argument.
 */
package com.lannotia.core.transport.socket;

public interface SSLSocketObserver
{
	void OnClientConnectedDelegate(AsyncSSLsocket aSocket);
	void OnChannelConnectionResultDelegate(AsyncSSLsocket aSocket, int aConnected);
	void OnChannelDisconnectedDelegate(AsyncSSLsocket aSocket, Exception aExc);
	void OnDataReceivedDelegate(AsyncSSLsocket aSocket, byte[] byteArray, int nbytes);
	void OnDataSentDelegate(AsyncSSLsocket aSocket, boolean aResult);
}
