package com.lannotia.core.transport.socket;

import com.lannotia.core.logger.ApLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * The Class SocketReader.
 */
public class SocketReader implements Runnable 
{
 
	/** The callback obj. */
	private SocketObserver callbackObj;

	private InputStream reader = null;

	protected volatile boolean done = false; 

	/**
	 * Reused 4 KB buffer; observers must copy the bytes before returning, as the next read
	 * overwrites them.
	 */
	byte [] readByte = new byte[1024*4];

	private AsyncSocket socket;

	/**
	 * Instantiates a new socket reader.
	 *
	 * @param so the socket to read from
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public SocketReader( AsyncSocket so ) throws IOException 
	{
		this.socket = so ; 
		ApLog.d("SocketReader:single param constructor called");
		reader = this.socket.socket.getInputStream();
		done = true;
	}

	/**
	 * Instantiates a new socket reader.
	 *
	 * @param so the socket to read from
	 * @param obj the observer notified of received data and disconnects
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public SocketReader( AsyncSocket so, SocketObserver  obj ) throws IOException 
	{
		done = true; 
		this.socket = so ; 
		ApLog.d("SocketReader:two params constructor called");
		callbackObj = obj;
		reader = this.socket.socket.getInputStream();
	}

	@Override
	public void run() 
	{
		try 
		{
			ApLog.d("SocketReader:thread started");
			synchronized (this)
			{
				while ( done )
				{
					int ret = -1 ;
					try 
					{
						// closeSocketReader() nulls the reader, so a loop still running ends here
						// after stopping the socket and notifying the observer.
						if(reader == null){
							socket.Stop();
							callbackObj.OnChannelDisconnectedDelegate(socket,new Exception("Reader null"));
							break;
						}
						// Blocks until data arrives; -1 means the peer closed the connection.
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
						ApLog.e("Exception ex = " , ex );
						// Exceptions whose message mentions NullPointerException also close the
						// stream and stop the socket; any other failure while still running tells
						// the observer of the disconnect and ends the loop. A null
						// message makes this line throw, and the outer catch then closes the
						// stream and stops the socket.
						if (ex.getMessage().indexOf("NullPointerException") >= 0)
						{
							ApLog.e("inside NullPointerException");
							done = false;
							ApLog.e( ex.getMessage() );

							if (reader != null) 
								reader.close();

							socket.Stop();
						}
						else if (done)
						{
							if ( callbackObj != null ) 
								callbackObj.OnChannelDisconnectedDelegate(socket, ex);

							done = false;
						}
					}
				}
			}
		} 
		catch ( Exception e ) 
		{
			ApLog.e("SocketReader:thread " , e );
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
			ApLog.d("SocketReader:thread end");
		}

	}

	/**
	 * Close.
	 *
	 * @throws Exception the exception
	 */
	public void Close() throws Exception
	{
		try 
		{
			ApLog.d("SocketReader:Close called");

			// Closing the stream closes the socket too, so a blocked read in run() throws and,
			// with done already false, the loop ends.
			done = false;

			if ( reader != null ) 
				reader.close();
		} 
		catch (Exception e) 
		{
			ApLog.e("SocketReader:Close " , e );
		}
		finally 
		{
			ApLog.d("SocketReader:Close end");
		}   

	}

	/**
	 * Sets the socket observer.
	 *
	 * @param cb the new socket observer
	 */
	public void setSocketObserver( SocketObserver cb) 
	{
		callbackObj = cb;
		// Re-arms the loop so a stopped reader can run again.
		done = true;
	}

	/**
	 * Close socket reader.
	 */
	public void closeSocketReader()
	{
		ApLog.d("SocketReader:closeSocketReader");
		try 
		{

			done = false;

			if ( reader != null ) 
			{
				reader.close();
				reader = null;
			}
		} 
		catch (IOException e) 
		{
			ApLog.e("SocketReader:closeSocketReader" , e );
		}
		finally 
		{

			ApLog.d("SocketReader:closeSocketReader end");
		}
	}
}
