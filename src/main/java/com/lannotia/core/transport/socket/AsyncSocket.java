/*
 * Plain TCP counterpart. Start connects to an IP and port on a background thread and reports
 * success or failure to a SocketObserver as a boolean, after which beginRead starts a SocketReader
 * thread for incoming data. SendData writes to the socket's output stream under the instance lock
 * and reports sent or disconnect events. startListen binds a ServerSocket whose listen thread
 * accepts a single client, wraps it in a new AsyncSocket and hands it to the observer. Stop closes
 * everything and clears all fields.
 */
package com.lannotia.core.transport.socket;

import com.lannotia.core.logger.ApLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class AsyncSocket {
	
	public Socket socket = null;
	
	public ServerSocket svrSocket = null;

	private SocketObserver callbackObj = null;
		
	private OutputStream sendWorker = null;
	
	private SocketReader recvWorker = null;
	
	private Thread recvWrkrThread = null;
	
	private Thread serverThread = null;
	
	private ListenThread listenThread = null;
		
	public AsyncSocket(SocketObserver cb) {
		callbackObj = cb;
	}
	
	public AsyncSocket()
	{
		
	}
	
	/**
	 * Only valid once recvWorker exists, after a successful Start or on a client produced by the
	 * listen thread.
	 */
	public void setSocketObserver(SocketObserver cb) {
		callbackObj = cb;
		recvWorker.setSocketObserver(cb);
	}
	
	/**
	 * Returns at once; both a failed connect and an exception in the thread reach the observer as
	 * false.
	 */
	public void Start(final String aIp, final int aPort) throws Exception {
		Thread startThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					ApLog.d("AsyncSocket.Start:");
					if (getConnection(aIp, aPort)) {
						sendWorker = socket.getOutputStream();
						recvWorker = new SocketReader(AsyncSocket.this, callbackObj);
						recvWrkrThread = new Thread(recvWorker);
						callbackObj.OnChannelConnectionResultDelegate(AsyncSocket.this, true);
					}
					else {
							callbackObj.OnChannelConnectionResultDelegate(AsyncSocket.this, false);
							
					}
				}
				catch (Exception ex) {
					ApLog.e("AsyncSocket.Start:", ex);
					callbackObj.OnChannelConnectionResultDelegate(AsyncSocket.this, false);
				}
				finally {
				ApLog.d("AsyncSocket.Start:end");
				}
			}
		});
		
		startThread.start();
	}
	
	
	private boolean getConnection (String aIp, int aPort) {
		boolean done = true;
		try {
			ApLog.d("AsyncSocket.getConnection start");	
			socket = new Socket();
			// A timeout of 0 sets no Java-side limit, so the start thread waits as long as the
			// connect attempt lasts.
			socket.connect(new InetSocketAddress(aIp, aPort),0);
		}
		catch (Exception ex) {
			ApLog.e("AsyncSocket.Cannot open socket:", ex);
			done = false;
		}
		finally {
			ApLog.d("AsyncSocket.getConnection end");
		}
		return done;
	}
		
	public void beginRead() {		
		ApLog.d("AsyncSocket.Read Thread start:");
		// Throws NullPointerException unless a connection was made, and a second call fails
		// because a Thread starts only once.
		recvWrkrThread.start();		
	}
	
	public void Stop() throws Exception {
		try {
			ApLog.d("AsyncSocket:Stop()");
			if (sendWorker != null)
				sendWorker.close();
			if (recvWorker != null)
				{
					recvWorker.done = false;
					recvWorker.closeSocketReader();
				}
			if (socket != null)
				socket.close();
			socket = null;
			if (svrSocket != null)
				{
					svrSocket.close();
					ApLog.d("Server Closed");
					svrSocket = null;
				}
			if (serverThread != null)
			{
				serverThread = null;
			}
		}
		catch (Exception ex) {
			ApLog.e("AsyncSocket:Stop()", ex);
			throw ex;
		}
		finally {
			ApLog.d("AsyncSocket:Stop() end");
			// Runs even when a close throws, so every field is cleared while the exception is
			// still rethrown.
			socket = null;
			recvWrkrThread = null;
			sendWorker = null;
			recvWorker = null;
			svrSocket = null;
			listenThread = null;
			serverThread = null;
		}
	}
	
	/**
	 * Synchronized together with writeData, so concurrent senders cannot interleave bytes.
	 * writeData handles its own I/O errors, so this catch is reached only if an observer callback
	 * made inside writeData's catch throws.
	 */
	public synchronized void SendData(byte[] data) throws Exception {	
		try {
			writeData(data, true);	
			ApLog.d("AsyncSocket.senddata finished:");
		}
		catch (Exception ex) {
			ApLog.e("AsyncSocket.SendData:", ex);
			callbackObj.OnChannelDisconnectedDelegate(this, ex);
		}
		finally{
			ApLog.d("AsyncSocket:SendData end");
		}
	}
		
	private synchronized void writeData(byte[] data, boolean aFlush) {
		try {
			ApLog.d("AsyncSocket.writeData called:");	
			sendWorker.write(data);
			if (aFlush)	sendWorker.flush();
				// Runs whether or not aFlush is set; only the flush depends on it.
				callbackObj.OnDataSentDelegate(this, true);
			}
		catch (Exception ex) {
			ApLog.e("AsyncSocket.WriteData:", ex);
			callbackObj.OnChannelDisconnectedDelegate(this, ex);
		} 
		finally {
			ApLog.d("AsyncSocket.writeData end:");
		}
	}
		
	public void StopReader() {
		try {
			ApLog.d("AsyncSocket.StopReader called:");
			// Stops only the reader; the socket and output stream stay open.
			if (recvWorker != null) {
				recvWorker.done = true;
				recvWorker.closeSocketReader();
			}
		}
		catch (Exception ex) {
			ApLog.e("AsyncSocket.StopReader:", ex);
		}
		finally {
			ApLog.d("AsyncSocket.StopReader end:");
		}
	}
	
	/**
	 * Binding to port 0 lets the system choose a free port, which getServerPort then reports. A
	 * bind failure is only logged, and svrSocket stays set but unbound.
	 */
	public void startListen(final InetAddress localAddr, final int port) {
	
		try {
			ApLog.d("AsyncSocket.startListen called:"); 
			svrSocket = new  ServerSocket();
			svrSocket.bind(new InetSocketAddress(localAddr, port));
			
			listenThread = new ListenThread(this);
			serverThread = new Thread(listenThread);
			serverThread.start();
		}
		catch (IOException ex) {			
			ApLog.e("AsyncSocket.startListen:", ex);
		}
		finally {
			ApLog.d("AsyncSocket.startListen end:");
		}
	}
	
	public int getServerPort () { 
		// ServerSocket.getLocalPort returns -1 when unbound, so a failed bind in startListen
		// yields -1 here, while 0 means no server socket exists.
		return (svrSocket != null ? svrSocket.getLocalPort(): 0);
	}
	
	/**
	 * Runnable that accepts one connection and hands it over as a new AsyncSocket.
	 */
	private class ListenThread implements Runnable {
		AsyncSocket server = null;

		public ListenThread (AsyncSocket socket) {
			server = socket;
			ApLog.d("AsyncSocket.ListenThread");	
		}

		public void run() {
			try {
				AsyncSocket cli = new AsyncSocket();
				
				// Blocks until a client connects; closing svrSocket in Stop ends the wait with an
				// IOException, which is logged.
				cli.socket = svrSocket.accept();
				
				cli.sendWorker = cli.socket.getOutputStream();
				cli.recvWorker = new SocketReader(cli);
				// The read thread is created but not started, and the new instance has no
				// observer, so the receiver of OnClientConnectedDelegate calls setSocketObserver
				// and then beginRead.
				cli.recvWrkrThread = new Thread(cli.recvWorker);
				
				// Reports through the listening instance's observer; only this one connection is
				// accepted per startListen.
				server.callbackObj.OnClientConnectedDelegate(cli);
			}
			catch (IOException ex) {
				ApLog.e("AsyncSocket.ListenThread", ex);
			}
			finally {
				ApLog.d("AsyncSocket.ListenThread end:");
			}
		}
	} 
}
