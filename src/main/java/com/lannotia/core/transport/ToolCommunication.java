/*
 * Carries the transport over a local socket: transport_Connect and transportBind each create a new
 * AsyncLocalSocket observed by this channel, transport calls go to that socket, and socket events
 * become base-class notifications. A listening channel wraps each accepted socket in a new
 * ToolCommunication that registers itself as its observer. The port arguments are not used.
 */
package com.lannotia.core.transport;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.transport.frame.FrameBase;
import com.lannotia.core.transport.socket.AsyncLocalSocket;
import com.lannotia.core.transport.socket.LocalSocketObserver;

import java.io.IOException;

/**
 * Local socket protocol analyzer.
 */
public class ToolCommunication extends TransportChannel implements LocalSocketObserver {

	public ToolCommunication(FrameBase framer) {
		// socket stays null until transport_Connect or transportBind runs; before that some socket
		// calls only log the failure and others throw.
		super(framer);
	}
	
	AsyncLocalSocket socket;
	public ToolCommunication(FrameBase framer, AsyncLocalSocket afSocket) {
		super(framer);
		this.socket = afSocket;
		// Registers this channel so the accepted socket's events reach it rather than the
		// listening channel.
		socket.setSocketObserver(this);
	}
	 
	@Override
	public void dispose() {
		try {
			socket.Stop();
		}catch(Exception e) {
			ApLog.e(e);
		}
		
	}

	@Override
	public void transport_SendData(byte[] data) {
		try {
			socket.SendData(data);
		}catch(Exception e){
			ApLog.e(e);
		}
		
	}

	@Override
	public void transport_Disconnect() {
		try {
			socket.Stop();
		}catch(Exception e) {
			ApLog.e(e);
		}
	}

	@Override
	public String get_RemoteEndPoint() {
		return "";
	}

	@Override
	public int get_ServerPort() {
		return 0;
	}

	@Override
	public void transport_BeginDataRead(EnumConnectionResult.OnDataReceivedDelegate dataReceived) {
		this.onDataReceived = dataReceived;
		socket.beginRead();
	}

	@Override
	public void transport_BeginDataRead() {
		socket.beginRead();
	}

	@Override
	public void transport_CloseServerChannel() {
		try {
			socket.Stop();
		}catch(Exception e) {
			ApLog.e(e);
		}
	}

	@Override
	public void transport_Connect(String ipAddress, String port) {
		try {
			// Replaces any earlier socket; ipAddress is passed to Start as the address and port is
			// ignored.
			socket = new AsyncLocalSocket(this);
			socket.Start(ipAddress);
		}catch(Exception e) {
			ApLog.e(e);
		}
	}

	@Override
	public void transportBind(String ipAddress, String port) {
		socket = new AsyncLocalSocket(this);
		// Unlike transport_Connect, nothing here is caught, so an exception from startListen
		// reaches the caller.
		socket.startListen(ipAddress);
	}

	@Override
	public void OnChannelConnectionResultDelegate(AsyncLocalSocket socket, boolean result) {
		ConnectionEventResult res = new ConnectionEventResult();
		res.ConnectionResult = (result ? EnumConnectionResult.Connected : EnumConnectionResult.Failed);
		ApLog.d("OnChannelConnectionResultDelegate " , result);
		// Unlike TCP and STCP, a missing connection-result callback is skipped instead of
		// throwing.
		if (this.onConnectionResult != null) {
			this.onConnectionResult.onConnectionResult(this, res);
		}
	}

	@Override
	public void OnChannelDisconnectedDelegate(AsyncLocalSocket socket, Exception exception) {
		ApLog.d("OnChannelDisconnectedDelegate");
		Notify_OnChannelDisconnected();
	}

	@Override
	public void OnDataReceivedDelegate(AsyncLocalSocket socket, byte[] data) {
		ApLog.d("OnDataReceivedDelegate " , data.length);
		// The whole array is passed on without a copy, since this callback has no size argument.
		Notify_OnDataReceived( data );
	}

	@Override
	public void OnDataSentDelegate(AsyncLocalSocket socket, boolean result) {
		ApLog.d("OnDataSentDelegate ");
	}

	@Override
	public void OnClientConnectedDelegate(AsyncLocalSocket Async) {
		ToolCommunication transportChannel = new ToolCommunication(framer, Async);
		ApLog.d("OnClientConnectedDelegate ");
		Notify_OnClientConnected(transportChannel);
	}

	@Override
	public int get_ServerDomain() {
		return 0;
	}

	@Override
	public int getSendBufferSize() {
		// Stays -1 when the socket throws IOException.
		int result = -1;
		try {
			result = socket.socket.getSendBufferSize();
		} catch (IOException e) {
			ApLog.printStackTrace(e);
		}
		return result;
	}

}
