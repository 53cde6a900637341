/*
 * Carries a plain TCP connection for the TransportChannel base by passing transport_ calls to an
 * AsyncSocket and taking its events through the inner SocketListener, which builds
 * ConnectionEventResult values and calls its channel's notifications. A listening TCP wraps each
 * accepted socket in a new TCP with its own listener. Unlike STCP, every disconnect callback is
 * passed on, and a connection result is only Connected or Failed.
 */
package com.lannotia.core.transport;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.transport.frame.FrameA;
import com.lannotia.core.transport.frame.FrameBase;
import com.lannotia.core.transport.socket.AsyncSocket;
import com.lannotia.core.transport.socket.SocketObserver;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * TCP connection 
 */
public class TCP extends TransportChannel {
	/**
	 * Socket protocol analyzer
	 */
	 SocketListener socketObserver;
	/**
	 * A socket
	 */
	AsyncSocket service;

	/**
	 * Constructor
	 * @param framer
	 */
	public TCP(FrameBase framer) {
		super(framer);
		// The listener must exist before the socket, because it goes to the AsyncSocket
		// constructor and receives all of that socket's events.
		this.socketObserver = new SocketListener(this);
		service = new AsyncSocket(this.socketObserver);
		new FrameA();
	}

	/**
	 * Constructor 
	 * @param framer
	 * @param service
	 */
	public TCP(FrameBase framer, AsyncSocket service) {
		super(framer);
		// socketObserver stays unset here; OnClientConnectedDelegate supplies it through
		// setSocketListener.
		this.service = service;
		new FrameA();
	}

	/** {@inheritDoc} */
	@Override
	public void dispose() {
		dispose(true);
		
		// Force a garbage collection run.
		System.gc();
	}
	
	/** {@inheritDoc} */
	protected void dispose(boolean disposing){
		if (disposing){
			 try {
				 ApLog.d("TCP.dispose start");
				 if(service!=null) {
					 service.Stop();
				 }
			 } catch (Exception e) {
				 ApLog.e("TCP.dispose ", e);
			 }finally{
				 ApLog.d("TCP.dispose end");
			 }
			 // Cleared after stopping, so later calls that use service, such as get_ServerPort or
			 // transport_SendData, fail with NullPointerException; transport_SendData only logs
			 // it.
			 this.service = null;
		}
		
		// Call the base method
		super.dispose(disposing);
	}

	/** {@inheritDoc} */
	public String get_RemoteEndPoint() {

		// Needs a connected socket; otherwise the address is null and getHostName throws.
		InetSocketAddress remoteAddress = (InetSocketAddress) service.socket.getRemoteSocketAddress();
		return  remoteAddress.getHostName()  + ":" + remoteAddress.getPort();
	}


	/** {@inheritDoc} */
	public int getSendBufferSize() {
		// Stays -1 when reading the buffer size throws SocketException.
		int result = -1;
		try {
			result = service.socket.getSendBufferSize();
		} catch (SocketException e) {
			ApLog.printStackTrace(e);
		}
		return result;
	}

	@Override
	public void transport_BeginDataRead() {
		service.beginRead();
	}


	/** {@inheritDoc} */
	@Override
	public void transport_BeginDataRead(EnumConnectionResult.OnDataReceivedDelegate dataReceived) {
		// Set before the read starts so the first data reaches the new callback.
		this.onDataReceived = dataReceived;
		service.beginRead();
	}

	/**
	 * {@inheritDoc}.<br>
     * Starts to listen for connections
     */
	@Override
	public void transportBind(String ipAddress, String port) {		
		try {
			// Host names are resolved here. An unknown host is logged and thrown to the caller as
			// IllegalArgumentException. A bad port throws NumberFormatException to the caller.
			InetAddress ADDR = InetAddress.getByName(ipAddress);
			service.startListen(ADDR, Integer.parseInt(port));
		} catch (UnknownHostException e) {
			ApLog.e("transportBind Exception ex = ", e);
			throw new IllegalArgumentException("Cannot resolve host: " + ipAddress, e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public int get_ServerDomain() {
		return 0;
	}

	
	/** {@inheritDoc} */
	@Override
	public int get_ServerPort() {
		return this.service.getServerPort();
	}

	/** {@inheritDoc} */
	@Override
	public void transport_CloseServerChannel() {
		try {
			if(service!=null) {
				service.Stop();
			}
		} catch (Exception e) {
			ApLog.e("TCP.transport_CloseServerChannel ", e);
		}finally{
			ApLog.d("TCP.transport_CloseServerChannel end");
		}
		
	}
	
	/** {@inheritDoc}	 */
	@Override
	public void transport_Connect(String ipAddress, String port) {
		 try {
			 ApLog.d("TCP.transport_Connect start");
			 // Any failure, including a port that is not a number, is logged here and not
			 // rethrown.
			 service.Start(ipAddress, Integer.parseInt(port));
		 } catch (Exception e) {
			 ApLog.e("TCP.transport_Connect ", e);
		 }finally{
			 ApLog.d("TCP.transport_Connect end");
		 }
	}


	/** {@inheritDoc} */
	@Override
	public void transport_Disconnect() {
		 try {
			 ApLog.d("TCP.transport_Disconnect start");
			 service.Stop();
		 } catch (Exception e) {
			 ApLog.e("TCP.transport_Disconnect ", e);
		 }finally{
			 ApLog.d("TCP.transport_Disconnect end");
		 }
	}

	/** {@inheritDoc} */
	@Override
	public void transport_SendData(byte[] data) {
		 try {
			 ApLog.d("TCP.transport_SendData start");
			 service.SendData(data);
		 } catch (Exception e) {
			 ApLog.e("TCP.transport_SendData ", e);
		 }finally{
			 ApLog.d("TCP.transport_SendData end");
		 }
	}
	
	/**
     * Sets the socket listener of this channel.
     * @param clientCallback
     */
	public void setSocketListener(SocketListener clientCallback)
	{
		// Only records the listener; registering it with the socket is the caller's job.
		this.socketObserver = clientCallback;
	}

	/**
	 * Custom socket listener.
	 */
	private class SocketListener implements SocketObserver {

		/**
		 * The channel whose notifications this listener calls; for an accepted connection it is
		 * the new child channel.
		 */
		TCP client;

		public SocketListener(TCP client) {
			this.client = client;
		}

		 /** {@inheritDoc} */
	    @Override
		public void OnChannelConnectionResultDelegate(AsyncSocket socket, boolean result) {
	    	try{
	    		ApLog.d("TCP.OnChannelConnectionResultDelegate start");
			 	ConnectionEventResult evRslt = new ConnectionEventResult();
			 	// A boolean result can map only to Connected or Failed, never SecurityException.
			 	if (result ) {
			 		evRslt.ConnectionResult = EnumConnectionResult.Connected;
			 	}else {
			 		evRslt.ConnectionResult = EnumConnectionResult.Failed;
			 	}
			 	// Throws if no connection-result callback was set; the catch below logs it.
			 	client.onConnectionResult.onConnectionResult(client, evRslt);
	    	}catch(Exception e){
	    		ApLog.e("TCP.OnChannelConnectionResultDelegate", e);
	    	}finally{
	    		ApLog.d("TCP.OnChannelConnectionResultDelegate end");
	    	}
		}
	 
	    /** {@inheritDoc} */
		@Override
		public void OnChannelDisconnectedDelegate(AsyncSocket socket, Exception exception) {

			try {
				ApLog.d("TCP.OnChannelDisconnectedDelegate start");
				// Every disconnect event is passed on, with no check for repeats.
				client.Notify_OnChannelDisconnected();
			} catch (Exception ex) {
				ApLog.e("TCP.OnChannelDisconnectedDelegate" , ex);
			} finally {
				ApLog.d("TCP.OnChannelDisconnectedDelegate end");
			}
		}
	 
	    /** {@inheritDoc} */
		@Override
		public void OnDataReceivedDelegate(AsyncSocket socket, byte[] data, int dataSize) {
			// Only the first dataSize bytes of the buffer are real data, so a copy of exactly that
			// length is sent on; a negative dataSize or one above data.length throws before the
			// try.
			byte[] realData = new byte[dataSize];
			System.arraycopy(data, 0, realData, 0, dataSize);
			
			try{
				ApLog.d("TCP.OnDataReceivedDelegate start");
				client.Notify_OnDataReceived(realData);
			} catch (Exception ex) {
				ApLog.e("TCP.OnDataReceivedDelegate", ex);
			} finally {
				ApLog.d("TCP.OnDataReceivedDelegate end");
			}
		}
	 
	    @Override
		public void OnDataSentDelegate(AsyncSocket socket, boolean result) {
		}
	    
	    /** {@inheritDoc} */
	    @Override
		public void OnClientConnectedDelegate(AsyncSocket Async) {
	    	try{
				ApLog.d("TCP.OnClientConnectedDelegate start");
				// Each accepted socket gets a new TCP with this channel's framer and a
				// SocketListener bound to it; the listener is set on the socket before client
				// announces the channel, so its events reach the child from the start.
				TCP tcpChannel = new TCP(TCP.this.framer, Async);
					SocketListener clientCallback = new SocketListener(tcpChannel);
					Async.setSocketObserver( clientCallback);
					tcpChannel.setSocketListener(clientCallback);
					client.Notify_OnClientConnected(tcpChannel);
			 } catch (Exception ex) {
				 ApLog.e("TCP.OnClientConnectedDelegate", ex);
			 } finally {
				 ApLog.d("TCP.OnClientConnectedDelegate end");
			 }
		}
		
	 }
}
