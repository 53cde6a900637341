/*
 * Callbacks that AsyncLocalSocket and LocalSocketReader use to report connection results, incoming
 * data, completed sends and disconnects.
 */
package com.lannotia.core.transport.socket;

public interface LocalSocketObserver {
	void OnClientConnectedDelegate(AsyncLocalSocket aSocket);
	void OnChannelConnectionResultDelegate(AsyncLocalSocket aSocket, boolean aConnected);
	void OnChannelDisconnectedDelegate(AsyncLocalSocket aSocket, Exception aExc);
	void OnDataReceivedDelegate(AsyncLocalSocket aSocket, byte[] byteArray);
	void OnDataSentDelegate(AsyncLocalSocket aSocket, boolean aResult);
}
