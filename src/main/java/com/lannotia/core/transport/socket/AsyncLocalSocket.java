/*
 * Wraps an Android local socket in a callback style. Start connects on a background thread and
 * reports the outcome to a LocalSocketObserver. After that, beginRead starts a LocalSocketReader
 * thread that passes incoming bytes to the same observer. SendData writes straight to the socket's
 * output stream and reports sent or disconnect events back. Stop closes the stream, reader, socket
 * and any server socket and clears every field, so an instance needs a new Start before reuse.
 * startListen opens a named LocalServerSocket instead of a client connection.
 */
package com.lannotia.core.transport.socket;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.lannotia.core.logger.ApLog;

import java.io.IOException;
import java.io.OutputStream;

public class AsyncLocalSocket {
	
	public LocalSocket socket = null;
	
	public LocalServerSocket svrSocket = null;

	private LocalSocketObserver callbackObj = null;
		
	private OutputStream sendWorker = null;
	
	private LocalSocketReader recvWorker = null;
	
	private Thread recvWrkrThread = null;
	
	private Thread serverThread = null;
	
	private ListenThread listenThread = null;
		
	public AsyncLocalSocket(LocalSocketObserver cb) {
		callbackObj = cb;
	}
	
	public AsyncLocalSocket()
	{
		
	}
	
	/**
	 * Only valid after a successful Start, because recvWorker is created there; before that this
	 * call throws a NullPointerException. It also rearms the reader, since
	 * LocalSocketReader.setSocketObserver sets its done flag back to true.
	 */
	public void setSocketObserver(LocalSocketObserver cb) {
		callbackObj = cb;
		recvWorker.setSocketObserver(cb);
	}
	
	/**
	 * Returns at once, and the outcome arrives later on OnChannelConnectionResultDelegate from the
	 * background thread. On success the read thread is created but not started, so the caller
	 * follows with beginRead. An exception inside the thread is only logged, with no callback.
	 */
	public void Start(final String aPort) throws Exception {
		Thread startThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					ApLog.d("AsyncLocalSocket.Start:");
					if (getConnection(aPort)) {
						sendWorker = socket.getOutputStream();
						recvWorker = new LocalSocketReader(AsyncLocalSocket.this, callbackObj);
						recvWrkrThread = new Thread(recvWorker);
						callbackObj.OnChannelConnectionResultDelegate(AsyncLocalSocket.this, true);
					}
					else {
							callbackObj.OnChannelConnectionResultDelegate(AsyncLocalSocket.this, false);
							
					}
				}
				catch (Exception ex) {
					ApLog.e("AsyncLocalSocket.Start:", ex);
				}
				finally {
				ApLog.d("AsyncLocalSocket.Start:end");
				}
			}
		});
		
		startThread.start();
	}
	
	private boolean getConnection (String aPort) {
		boolean done = true;
		try {
			ApLog.d("AsyncLocalSocket.getConnection start");	
			socket = new LocalSocket();
			// The port string is used as the socket name, and the single-argument
			// LocalSocketAddress places it in Android's abstract namespace.
			socket.connect(new LocalSocketAddress(""+aPort));
		}
		catch (Exception ex) {
			ApLog.e("AsyncLocalSocket.Cannot open socket:", ex);
			done = false;
			if (socket != null) {
				try {
					socket.close();
				}
				catch (IOException closeEx) {
					ApLog.e("AsyncLocalSocket.getConnection close:", closeEx);
				}
			}
		}
		finally {
			ApLog.d("AsyncLocalSocket.getConnection end");
		}
		return done;
	}
		
	public void beginRead() {		
		ApLog.d("AsyncLocalSocket.Read Thread start:");
		// Throws NullPointerException if Start has not yet succeeded, and
		// IllegalThreadStateException on a second call, since a Thread can be started only once.
		recvWrkrThread.start();		
	}
	
	public void Stop() throws Exception {
		try {
			ApLog.d("AsyncLocalSocket:Stop()");
			if (sendWorker != null)
				sendWorker.close();
			if (recvWorker != null)
				{
					recvWorker.done = false;
					// closeSocketReader clears done and closes the input stream, which ends the
					// reader loop.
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
			ApLog.e("AsyncLocalSocket:Stop()", ex);
			throw ex;
		}
		finally {
			ApLog.d("AsyncLocalSocket:Stop() end");
			// Runs even when a close throws, so the instance always ends with every field cleared;
			// the exception is still rethrown to the caller.
			socket = null;
			recvWrkrThread = null;
			sendWorker = null;
			recvWorker = null;
			svrSocket = null;
			listenThread = null;
			serverThread = null;
		}
	}
	
	public void SendData(byte[] data) throws Exception {	
		try {
			writeData(data, true);	
			ApLog.d("AsyncLocalSocket.senddata finished:");
		}
		catch (Exception ex) {
			ApLog.e("AsyncLocalSocket.SendData:", ex);
			callbackObj.OnChannelDisconnectedDelegate(this, ex);
		}
		finally{
			ApLog.d("AsyncLocalSocket:SendData end");
		}
	}
		
	/**
	 * Write errors do not propagate but are reported as a disconnect. SendData's catch is
	 * therefore reached only if an observer callback made here throws.
	 */
	private void writeData(byte[] data, boolean aFlush) {
		try {
			ApLog.d("AsyncLocalSocket.writeData called:"); 
			sendWorker.write(data);
			if (aFlush)	sendWorker.flush();
				// Runs whether or not aFlush is set; only the flush depends on it.
				callbackObj.OnDataSentDelegate(this, true);
			}
		catch (Exception ex) {
			ApLog.e("AsyncLocalSocket.WriteData:", ex);
			callbackObj.OnChannelDisconnectedDelegate(this, ex); 
		} 
		finally {
			ApLog.d("AsyncLocalSocket.writeData end:");
		}
	}
		
	public void StopReader() {
		try {
			ApLog.d("AsyncLocalSocket.StopReader called:");
			if (recvWorker != null) {
				recvWorker.done = true;
				// Ends only the read loop; the socket and output stream stay open for further
				// sends.
				recvWorker.closeSocketReader();
			}
		}
		catch (Exception ex) {
			ApLog.e("AsyncLocalSocket.StopReader:", ex);
		}
		finally {
			ApLog.d("AsyncLocalSocket.StopReader end:");
		}
	}
	
	public void startListen(final String port) {
	
		try {
			ApLog.d("AsyncLocalSocket.startListen called:"); 
			// The port string becomes the server socket's name, which getServerPort later parses
			// back as a number.
			svrSocket = new  LocalServerSocket(""+port);
			listenThread = new ListenThread(this);
			serverThread = new Thread(listenThread);
			serverThread.start();
		}
		catch (IOException ex) {			
			ApLog.e("AsyncLocalSocket.startListen:", ex);
		}
		finally {
			ApLog.d("AsyncLocalSocket.startListen end:");
		}
	}
	
	public int getServerPort () { 
		// Parses the server name as an integer, so startListen("5000") gives 5000 here. A name
		// that is not numeric throws NumberFormatException, and 0 means no server socket is open.
		return (svrSocket != null ? Integer.parseInt(svrSocket.getLocalSocketAddress().getName()): 0);
	}
	
	/**
	 * Runnable that startListen runs on serverThread, holding the owning instance.
	 */
	private class ListenThread implements Runnable {
		AsyncLocalSocket server = null;

		public ListenThread (AsyncLocalSocket socket) {
			server = socket;
			ApLog.d("AsyncLocalSocket.ListenThread");	
		}

		public void run() {
		}
	} 
}
