/*
 * Carries a secure TCP connection for the TransportChannel base: each transport_ call goes to an
 * AsyncSSLsocket, and the socket reports back through the observer methods, which turn its events
 * into ConnectionEventResult objects and base-class notifications. A listening channel creates one
 * STCP per accepted socket and points that socket's callbacks at it. A flag reset by each
 * connection result lets only the first disconnect after it reach Notify_OnChannelDisconnected.
 */
package com.lannotia.core.transport;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.transport.frame.FrameBase;
import com.lannotia.core.transport.socket.AsyncSSLsocket;
import com.lannotia.core.transport.socket.SSLSocketObserver;

import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * Secure TCP connection.
 */
public class STCP extends TransportChannel implements SSLSocketObserver {

	/**
	 * Constructor.
	 */
	public STCP(FrameBase framer){
		super(framer);
		// Registers this channel as the socket's observer, so the socket's callbacks land on the
		// methods below.
		service = new AsyncSSLsocket(this);
	}

	/**
	 * Constructor.
	 */
	public STCP(FrameBase framer, AsyncSSLsocket async){
		super(framer);
		// The given socket keeps its current observer; the caller must point it at this channel,
		// as OnClientConnectedDelegate does.
		service = async;
	}
	
	/** {@inheritDoc} */
	@Override
	public void dispose(){
		dispose(true);
		
		// Force a garbage collection run.
		System.gc();
	}
	
	/** {@inheritDoc} */
	protected void dispose(boolean disposing){
		if (disposing){
			 try {
				 ApLog.d("STCP.dispose start");
				 if(service!=null) {
					 service.Stop();
				 }
			 } catch (Exception e) {
				 ApLog.e("STCP.dispose ", e);
			 }finally{
				 ApLog.d("STCP.dispose end");
			 }
			 
			 // Cleared after stopping, so later calls that use service, such as get_RemoteEndPoint
			 // or beginRead, throw NullPointerException.
			 this.service = null;
		}
		
		// Call the base method
		super.dispose(disposing);
	}

	/** {@inheritDoc} */
	@Override
	public String get_RemoteEndPoint() {
		// An unconnected socket gives a null address and the next line throws; a connected one
		// yields host and port, such as example.org:8443.
		InetSocketAddress remoteAddress = (InetSocketAddress)service.socket.getRemoteSocketAddress();
		return  remoteAddress.getHostName()  + ":" + remoteAddress.getPort();
	}

	/** {@inheritDoc} */
	@Override
	public void transport_BeginDataRead() {
		service.beginRead();
		
	}

	/** {@inheritDoc} */
	@Override
	public void transport_BeginDataRead(EnumConnectionResult.OnDataReceivedDelegate dataReceived) {
		// Stores the callback before reading starts, so the first received data already goes to
		// it.
		this.onDataReceived = dataReceived;
		service.beginRead();
	}

	/** {@inheritDoc} */
	@Override
	public void transportBind(String ipAddress, String port) {
	}

	/** {@inheritDoc} */
	@Override
	public void transport_CloseServerChannel() {
		try {
			if(service!=null) {
				service.Stop();
			}
		} catch (Exception e) {
			ApLog.e("STCP.transport_CloseServerChannel ", e);
		}finally{
			ApLog.d("STCP.transport_CloseServerChannel end");
		}
		 
	}

	/** {@inheritDoc} */
	@Override
	public void transport_Connect(String ipAddress, String port) {
		 try {
			 ApLog.d("STCP.transport_Connect start");
			 // A port string that is not a number throws NumberFormatException, which is logged
			 // like any other failure and not passed to the caller.
			 service.Start(ipAddress, Integer.parseInt(port));
		 } catch (Exception e) {
			 ApLog.e("STCP.transport_Connect ", e);
		 }finally{
			 ApLog.d("STCP.transport_Connect end");
		 }
	}

	/** {@inheritDoc} */
	@Override
	public void transport_Disconnect() {
		 try {
			 ApLog.d("STCP.transport_Disconnect start");
			 service.Stop();
		 } catch (Exception e) {
			 ApLog.e("STCP.transport_Disconnect ", e);
		 }finally{
			 ApLog.d("STCP.transport_Disconnect end");
		 }
	}

	/** {@inheritDoc} */
	@Override
	public void transport_SendData(byte[] data) {
		 try {
			 ApLog.d("STCP.transport_SendData start");
			 service.SendData(data);
		 } catch (Exception e) {
			 ApLog.e("STCP.transport_SendData ", e);
		 }finally{
			 ApLog.d("STCP.transport_SendData end");
		 }
	}

	/** {@inheritDoc} */
	@Override
	public int get_ServerPort() {
		return 0;
	}

	/** {@inheritDoc} */
	@Override
	public void OnChannelConnectionResultDelegate(AsyncSSLsocket socket, int result) {
		try{
			OnChannelDisconnectedDelegateCalled = false;
			ApLog.d("STCP.OnChannelConnectionResultDelegate start");
			ConnectionEventResult evRslt = new ConnectionEventResult();
			// The socket reports an int that is matched against the enum ordinals, so 0 is Failed,
			// 1 Connected and 2 SecurityException; any other value leaves ConnectionResult null
			// but is still sent.
			if( result == EnumConnectionResult.Connected.ordinal()) {
				evRslt.ConnectionResult = EnumConnectionResult.Connected;
			}else if( result == EnumConnectionResult.Failed.ordinal()) {
				evRslt.ConnectionResult = EnumConnectionResult.Failed;
			}else if( result == EnumConnectionResult.SecurityException.ordinal()) {
				evRslt.ConnectionResult = EnumConnectionResult.SecurityException;
			}
			// A null onConnectionResult throws here and is only logged.
			onConnectionResult.onConnectionResult(this, evRslt);
		}catch(Exception e){
			ApLog.e("STCP.OnChannelConnectionResultDelegate", e);
		}finally{
			ApLog.d("STCP.OnChannelConnectionResultDelegate end");
		}
	}

	private boolean OnChannelDisconnectedDelegateCalled = false;
	/** {@inheritDoc} */
	@Override
	public void OnChannelDisconnectedDelegate(AsyncSSLsocket socket, Exception exception) {
		// Only the first disconnect after each connection result is passed on; repeats are just
		// logged.
		if (!OnChannelDisconnectedDelegateCalled){
			OnChannelDisconnectedDelegateCalled = true;
			try{
				ApLog.d("STCP.OnChannelDisconnectedDelegate start");
				Notify_OnChannelDisconnected();
			}catch(Exception e){
				ApLog.e("STCP.OnChannelDisconnectedDelegate", e);
			}finally{
				ApLog.d("STCP.OnChannelDisconnectedDelegate end");
			}
		} else {
			ApLog.d("OnChannelDisconnectedDelegateCalled is already done");
		}
	}

	/** {@inheritDoc} */
	@Override
	public void OnDataReceivedDelegate(AsyncSSLsocket socket, byte[] data, int dataSize) {
		ApLog.d("STCP.OnDataReceivedDelegate", dataSize);
		// Only the first dataSize bytes of the buffer are copied: a 4096-byte buffer with dataSize
		// 120 gives listeners a 120-byte array. A negative dataSize or one above data.length
		// throws here, outside the try.
		byte[] realData = new byte[dataSize];
		System.arraycopy(data, 0, realData, 0, dataSize );
		try{
			Notify_OnDataReceived(realData);
		}catch(Exception e){
			ApLog.e("STCP.OnDataReceivedDelegate", e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void OnDataSentDelegate(AsyncSSLsocket socket, boolean result) {
	}

	/** {@inheritDoc} */
	@Override
	public void OnClientConnectedDelegate(AsyncSSLsocket Async){
		try{
			ApLog.d("STCP.OnClientConnectedDelegate start");
			// The accepted connection gets its own STCP with the same framer, and its observer is
			// switched to that channel before the listening channel announces it.
			STCP tcpChannel = new STCP(framer, Async);
			Async.setSocketObserver(tcpChannel);
			Notify_OnClientConnected(tcpChannel);
		}catch(Exception ex){
			ApLog.e("STCP.OnClientConnectedDelegate", ex);
		}finally{
			ApLog.d("STCP.OnClientConnectedDelegate end");

		}
	}

	/** {@inheritDoc} */
	@Override
	public int get_ServerDomain() {
		return 0;
	}

	@Override
	public int getSendBufferSize() {
		int result = -1;
		try {
			result = service.socket.getSendBufferSize();
		} catch (SocketException e) {
			ApLog.printStackTrace(e);
		}
		return result;
	}

	/**
	 * Secure Socket Communications Async class.
	 */
	AsyncSSLsocket service;

	

}
