/*
 * Runs on its own thread, reading an AsyncLocalSocket's input stream and passing each chunk of
 * bytes to a LocalSocketObserver. It stops when the done flag is cleared, the stream reports end
 * of input, or the stream field becomes null. The flag and stream are volatile fields shared with
 * the owning socket's thread, which stops the loop through closeSocketReader. Errors while reading
 * are either retried after a pause or end the loop and stop the owning socket.
 */
package com.lannotia.core.transport.socket;

import com.lannotia.core.logger.ApLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class LocalSocketReader implements Runnable {	
	
	private volatile InputStream reader = null;
	
	/**
	 * Loop condition for run, where true means keep reading. Both constructors and
	 * setSocketObserver set it, and closeSocketReader and Close clear it.
	 */
	protected volatile boolean done = false;
	
	private AsyncLocalSocket socket;
	
	public LocalSocketReader(AsyncLocalSocket sock) throws IOException {
		socket = sock;
		ApLog.d("SocketReader:single param constructor called");
		// Requires the owning socket to be connected already, since the input stream is taken
		// here.
		reader = socket.socket.getInputStream();
		done = true;
	}
	
	private LocalSocketObserver callbackObj;
	
	public LocalSocketReader(AsyncLocalSocket so, LocalSocketObserver cb) throws IOException {
		done = true;
		socket = so;
		ApLog.d("SocketReader:two params constructor called");
		callbackObj = cb;
		reader = socket.socket.getInputStream();		
	}

	@Override
	public void run() {
		try {
			int numAvail = 0, numActual = 0;
			ApLog.d("SocketReader:thread started");
			synchronized(this)
			{
				// Polls the stream for available bytes until stopped
				while (done)
				{
					// A local copy, so one pass works on a single stream even if closeSocketReader
					// nulls the field meanwhile.
					InputStream in = reader;
					try {
						if (in != null) { 
							// Example: with 12 bytes buffered, one read of up to 12 bytes is
							// issued; with 0, the single-byte read below blocks instead.
							numAvail = in.available();
						
							if ( numAvail > 0) {							
							
								byte[] temp = new byte[numAvail];
	
								numActual = in.read(temp);			
								
								// A short read delivers only the bytes read.
								if (numActual == numAvail)	
									callbackObj.OnDataReceivedDelegate(socket, temp);	
								else if (numActual > 0)
									callbackObj.OnDataReceivedDelegate(socket, Arrays.copyOf(temp, numActual));
							}
							else
							{
								// With nothing available, blocks for the next byte; -1 means the
								// peer closed the connection.
								numActual = in.read();
								if (numActual >= 0)
									callbackObj.OnDataReceivedDelegate(socket, new byte[] { (byte) numActual });
								else
								{
									done = false;
									callbackObj.OnChannelDisconnectedDelegate(socket, new Exception("Socket Error"));
								}
							}
						}
						else if (done)
						{
							// The stream was removed while done was still set, so the owning
							// socket is stopped and the break leaves without checking done again.
							socket.Stop();
							callbackObj.OnChannelDisconnectedDelegate(socket, new Exception("Reader null"));
							break;
						}
					}
					catch (Exception ex) {
						
						ApLog.e("Exception ex = ", ex);
						// Only a NullPointerException stops the loop, for example delivery with no
						// observer after the single-argument constructor. Other errors are logged
						// and polling continues after a 500 ms wait.
						if((""+ex).indexOf("NullPointerException") >= 0)
						{
							ApLog.e("inside NullPointerException");
							done = false;
							ApLog.e(ex.getMessage());
							if (in != null) {
								in.close();
							}
							socket.Stop();
						}
						else
						{
							Thread.sleep(500);
						}
					}
				}
			}
		}			
		catch (Exception ex) {
			// Reached when Thread.sleep is interrupted or when handling a NullPointerException
			// fails; the cleanup closes the stream and stops the owning socket.
			ApLog.e("SocketReader:thread ", ex);
			try {
				if (reader != null) {
					reader.close();
				}
				socket.Stop();
			} 
			catch (IOException e) {
				ApLog.e(e.getMessage());
			}
			catch(Exception e){
				ApLog.e(e.getMessage());
			}
		}
		finally {
			ApLog.d("SocketReader:thread end");
		}
		
	}
	
	
	/**
	 * Ends the loop like closeSocketReader but keeps the closed stream in the field instead of
	 * clearing it.
	 */
	public void Close() throws Exception {
		try {
			ApLog.d("SocketReader:Close called");
			done = false;
			if (reader != null) reader.close();
		}
		catch (Exception e) {
			ApLog.e("SocketReader:Close ", e);
		}
		finally {
			ApLog.d("SocketReader:Close end");
		}
	}
	
	public void setSocketObserver(LocalSocketObserver cb) {
		callbackObj = cb;
		done = true;	
	}
	
	/**
	 * Clears done before closing. If the close makes a blocked read in run fail with anything
	 * other than a NullPointerException, the catch waits 500 ms, and the loop then finds done
	 * false and exits.
	 */
	public void closeSocketReader() {
		ApLog.d("SocketReader:closeSocketReader");
		try {
			done = false;
			if (reader != null) {
				reader.close();
				reader = null;
			}
		}
		catch(IOException e) {
			ApLog.e("SocketReader:closeSocketReader", e);
		}
		finally {
			ApLog.d("SocketReader:closeSocketReader end");
		}
	}
}
