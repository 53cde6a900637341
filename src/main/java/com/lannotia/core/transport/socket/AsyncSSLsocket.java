/*
 * Opens a TLS client connection on a background thread with the platform default SSLSocketFactory
 * and checks the peer's host name against its certificate. The outcome goes to an
 * SSLSocketObserver as an EnumConnectionResult ordinal. After a Connected result, the caller
 * starts an SSLSocketReader thread with beginRead, while SendData writes through a
 * DataOutputStream under the instance lock. Stop closes output, reader and socket and clears the
 * fields, so a stopped instance needs a fresh Start.
 */
package com.lannotia.core.transport.socket;

import android.os.Build;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.transport.EnumConnectionResult;

import java.io.DataOutputStream;
import java.io.InputStream;

import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class AsyncSSLsocket {
	
	static long sentData = 0;
	
	static long completedata = 0;
		
	public SSLSocket socket = null;
	
	private SSLSocketObserver callbackObj = null;
		
	public InputStream fis= null;
	
	private DataOutputStream sendWorker = null;
	
	private SSLSocketReader recvWorker = null;
	
	private Thread recvWrkrThread = null;
	
	private Thread serverThread = null;	
	
	public SSLContext scontext = null;
	
	long sendByThis = 0;
	
	public AsyncSSLsocket(SSLSocketObserver cb) {
		callbackObj = cb;
	}
	
	
	/**
	 * Only valid after a Connected result, since recvWorker is created only there; earlier it
	 * throws a NullPointerException.
	 */
	public void setSocketObserver(SSLSocketObserver cb) {
		callbackObj = cb;
		recvWorker.setSocketObserver(cb);
	}
	
	/**
	 * Returns at once, and results arrive on OnChannelConnectionResultDelegate as an ordinal. Any
	 * exception thrown inside the thread, including one from the observer, is reported as Failed.
	 */
	public void Start(final String aIp,final int aPort) throws Exception {
		Thread startThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					int result;
					ApLog.d("AsyncSSLsocket.Started ");
					result = getConnection(aIp,aPort);
					ApLog.d("AsyncSSLSocket result = ", result);
					if (result == EnumConnectionResult.Connected.ordinal()) {
						// A Connected result without a socket is reported to the observer as
						// Failed.
						if(socket != null)
						{
							sendWorker = new DataOutputStream(socket.getOutputStream());
							recvWorker = new SSLSocketReader(AsyncSSLsocket.this, callbackObj);
							recvWrkrThread = new Thread(recvWorker);
							callbackObj.OnChannelConnectionResultDelegate(AsyncSSLsocket.this, result);
						}
						else
						{
							ApLog.d("socket is null");
							callbackObj.OnChannelConnectionResultDelegate(AsyncSSLsocket.this, EnumConnectionResult.Failed.ordinal());
						}						
					}  	
					else if (result == EnumConnectionResult.Failed.ordinal())
					{
						callbackObj.OnChannelConnectionResultDelegate(AsyncSSLsocket.this, result);
					}
					else if (result == EnumConnectionResult.SecurityException.ordinal())
					{
						callbackObj.OnChannelConnectionResultDelegate(AsyncSSLsocket.this, result);
					}
						
				}
				catch (Exception ex) {
					ApLog.e("AsyncSSLsocket Start:", ex);
					callbackObj.OnChannelConnectionResultDelegate(AsyncSSLsocket.this, EnumConnectionResult.Failed.ordinal());
				}
				finally {
				ApLog.d("AsyncSSLsocket.Start:end");
				}
			}
		});
		
		startThread.start();
	}	
	
	/**
	 * Maps each outcome to an ordinal: a connect, handshake or host-name error gives Failed, and
	 * only a completed, verified handshake gives Connected.
	 */
	private int getConnection (String aIp,int aPort) {
		try {
			ApLog.d("AsyncSSLsocket.getConnection start ip = ", aIp, "  Port = ", aPort);
			  
			  SocketFactory socketFactory = SSLSocketFactory.getDefault(); 
			  
	          socket = (SSLSocket) socketFactory.createSocket(aIp,  aPort);  
	          // The host name is checked against the certificate: by the handshake from API 24,
	          // before that by the default HostnameVerifier.
	          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	              SSLParameters sslParams = socket.getSSLParameters();
	              sslParams.setEndpointIdentificationAlgorithm("HTTPS");
	              socket.setSSLParameters(sslParams);
	          }
	          // Forces the handshake here, so certificate and host-name errors surface inside
	          // getConnection rather than on the first read or write.
	          socket.startHandshake();
	          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N
	                  && !HttpsURLConnection.getDefaultHostnameVerifier().verify(aIp, socket.getSession())) {
	              return EnumConnectionResult.Failed.ordinal();
	          }
	          return EnumConnectionResult.Connected.ordinal();
		}
	        catch (Exception e) {
	        	return EnumConnectionResult.Failed.ordinal();
		}
		finally {
			ApLog.d("AsyncSSLsocket.getConnection end");
		}
	}
		
	public void beginRead() {		
		ApLog.d("AsyncSSLsocket.Read Thread start:");
		// Throws NullPointerException unless Start reached Connected, and cannot be called twice
		// on the same thread.
		recvWrkrThread.start();		
	}
	
	public void Stop() throws Exception {
		try {
			ApLog.d("AsyncSSLsocket:Stop()");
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
			if (serverThread != null)
			{
				serverThread = null;
			}
		}
		catch (Exception ex) {
			ApLog.e("AsyncSSLsocket:Stop", ex);
			throw ex;
		}
		finally {
			ApLog.d("AsyncSSLsocket:Stop end");
			// Runs even when a close throws, so every field ends up cleared while the exception is
			// still rethrown.
			socket = null;
			recvWrkrThread = null;
			sendWorker = null;
			recvWorker = null;
			serverThread = null;
		}
	}
	
	/**
	 * Synchronized, so concurrent callers write whole messages one at a time. Failures are logged
	 * with the data size and reported as a disconnect rather than thrown, and a successful send
	 * produces no observer callback.
	 */
	public synchronized void SendData(byte[] data) throws Exception {	
		try {
			writeData(data, true);	
		}
		catch (Exception ex) {
			ApLog.printStackTrace(ex);
			ApLog.e("AsyncSSLsocket.SendData:", ex, " Size of Data = ", data.length);
			callbackObj.OnChannelDisconnectedDelegate(AsyncSSLsocket.this, ex);
		}
	}
		
	private synchronized void writeData(byte[] data, boolean aFlush) throws Exception{
					// DataOutputStream.write(byte[]) writes the whole array, and every call then
					// flushes it to the TLS layer.
					sendWorker.write(data);
					sendWorker.flush();
					ApLog.d("Data sent ",data.length);
		}
		
	/**
	 * Stops only the reader; the socket and output stream stay open.
	 */
	public void StopReader() {
		try {
			if (recvWorker != null) {
				recvWorker.done = true;
				recvWorker.closeSocketReader();
			}
		}
		catch (Exception ex) {
			ApLog.e("AsyncSSLsocket.StopReader:", ex);
		}
		
	}
	
}
