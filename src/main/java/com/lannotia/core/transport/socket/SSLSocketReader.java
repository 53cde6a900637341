/*
 * Reads an SSL socket's input stream on a thread of its own and passes what arrives to an
 * SSLSocketObserver. Both constructors take the stream from the wrapped socket's socket field and
 * set done to true, which here means the loop may keep running. run() reads into one reused buffer
 * until a read returns no bytes, a read throws, or Close or closeSocketReader clears the flag and
 * closes the stream. The observer receives each chunk with its byte count, and a disconnect call
 * with the cause.
 */
package com.lannotia.core.transport.socket;

import com.lannotia.core.logger.ApLog;

import java.io.IOException;
import java.io.InputStream;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;

public class SSLSocketReader implements Runnable 
{
	private SSLSocketObserver callbackObj;
	
	private InputStream reader = null;

	protected boolean done = false; 
	
	/**
	 * One 4096-byte array is reused for every read. The observer gets this array plus a count, so
	 * only the first count bytes are valid, and the next read overwrites them.
	 */
	byte [] readByte = new byte[1024*4];
					
	private AsyncSSLsocket socket;

	public SSLSocketReader( AsyncSSLsocket so ) throws IOException 
	{
		this.socket = so ; 
		ApLog.d("SSLSocketReader:single param constructor called");
		reader = this.socket.socket.getInputStream();
		done = true;
	}

	public SSLSocketReader( AsyncSSLsocket so, SSLSocketObserver  obj ) throws IOException 
	{
		done = true; 
		this.socket = so ; 
		ApLog.d("SSLSocketReader:two params constructor called");
		callbackObj = obj;
		reader = this.socket.socket.getInputStream();
	}

	@Override
	public void run() 
	{
		try 
		{
			ApLog.d("SSLSocketReader:thread started");
			// The monitor on this is held for the whole loop, but Close and closeSocketReader do
			// not synchronize, so they can still clear the flag while the loop runs.
			synchronized (this)
			{
				while ( done )
				{
					int ret = -1 ;
					try 
					{
						// read blocks until data, end of stream or an error arrives. If 100 bytes
						// arrive, ret is 100 and the observer reads readByte[0..99]; both 0 and -1
						// go to the disconnect branch.
						if (((ret = reader.read(readByte)) > 0)) {
							// Read data 

							if ( callbackObj  != null ) 
								callbackObj.OnDataReceivedDelegate( socket , readByte , ret );
						}
						else 
						{
							// This happens when connection is broken, returns -1 
							// this is Client disconnected. 
							ApLog.d("SocketReader disconnected due to Read Error");
							if ( callbackObj != null ) 
								callbackObj.OnChannelDisconnectedDelegate(socket, new Exception("Socket Error"));

							done = false;
						}


					} catch (Exception ex) {
						ApLog.e("run Exception ex = " , ex );
						ApLog.e("inside NullPointerException");
						done = false;
						ApLog.e( ex.getMessage() );

						if (reader != null) 
							reader.close();

						socket.Stop();
						callbackObj.OnChannelDisconnectedDelegate(socket,ex);
					}
				}

				// Runs after the loop ends: if the wrapped socket's field is null, the observer is
				// also told of a disconnect with a null cause.
				if (socket.socket == null) 
					callbackObj.OnChannelDisconnectedDelegate(socket,null);

			}
		} 
		catch ( Exception e ) 
		{
			ApLog.e("SSLSocketReader:thread " , e );
			try {
				if ( reader != null ) 
					reader.close();

				socket.Stop();
			} 
			catch (IOException e1) 
			{
				ApLog.e(e1.getMessage());
			}
			catch (Exception e1) 
			{
				ApLog.e(e1.getMessage());
			}

			done = false;
		}
		finally 
		{
			ApLog.d("SSLSocketReader:thread end");
		}

	}

	public void Close() throws Exception
	{
		try 
		{
			ApLog.d("SSLSocketReader:Close called");

			// Clearing the flag alone does not wake a read that is blocked; closing the stream is
			// what ends it.
			done = false;

			if ( reader != null ) 
				reader.close();
		} 
		catch (Exception e) 
		{
			ApLog.e("SSLSocketReader:Close " , e );
		}
		finally 
		{
			ApLog.d("SSLSocketReader:Close end");
		}   

	}

	public void setSocketObserver( SSLSocketObserver cb) 
	{   
		callbackObj = cb;
		// Sets done back to true, so a loop that was stopped can run again if run is called again.
		done = true;
	}

	public void closeSocketReader()
	{
		ApLog.d("SSLSocketReader:closeSocketReader");
		try 
		{

			done = false;

			if ( reader != null ) 
			{
				reader.close();
				// Nulling the stream makes later calls to either close method skip the close.
				reader = null;
			}
		} 
		catch (IOException e) 
		{
			ApLog.e("SSLSocketReader:closeSocketReader" , e );
		}
		finally 
		{

			ApLog.d("SSLSocketReader:closeSocketReader end");
		}
	}


	public class HandShakeCompleted implements HandshakeCompletedListener
	{

		@Override
		public void handshakeCompleted(HandshakeCompletedEvent event) {
			ApLog.d("SSLHandShake Completed");
		}

	}

}
