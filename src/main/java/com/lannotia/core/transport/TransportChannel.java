/*
 * Adapts the client and server channel interfaces onto abstract transport_* hooks that each
 * concrete transport implements, and picks TCP, ToolCommunication or STCP through two static
 * factories. Outgoing bytes are wrapped by the framer before transport_SendData. Incoming raw
 * bytes arrive through Notify_OnDataReceived and go to framer.bufferUp with this channel as the
 * delegate. The framer then calls processMessage once per complete message, which forwards it to
 * onDataReceived. The listener fields are public, start as null, and are checked for null before
 * each call.
 */
package com.lannotia.core.transport;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.transport.frame.FrameBase;
import com.lannotia.core.transport.frame.ProcessMessageDelegate;

public abstract class TransportChannel implements IClientTransportChannel, IServerTransportChannel, ProcessMessageDelegate {

	public EnumConnectionResult.OnChannelConnectionResultDelegate onConnectionResult = null;
	/**
	 * Read only by processMessage; while it is null, every message the framer extracts is dropped,
	 * and beginDataRead(delegate) hands its delegate to the subclass without storing it here.
	 */
	public EnumConnectionResult.OnDataReceivedDelegate onDataReceived = null;
	public EnumConnectionResult.OnChannelDisconnectedDelegate onChannelDisconnected = null;
	public EnumConnectionResult.OnClientConnectedDelegate OnClientConnected = null;

	private boolean disposed = false;
	/**
	 * Guards disposed so that the body of dispose runs at most once, even when called from several
	 * threads.
	 */
	private Object disposeLock = new Object();
	/**
	 * Set by Notify_OnClientConnected on the accepted channel to the decimal string of its
	 * hashCode.
	 */
	public String objectIdentifier = null;
	/**
	 * Serializes client-connected notifications so that setting the identifier and calling the
	 * listener happen as one step.
	 */
	private Object onCClock = new Object();
	/**
	 * Both sendData and Notify_OnDataReceived dereference this without a check, so a null framer
	 * makes either throw NullPointerException.
	 */
	protected FrameBase framer;

	/**
	 * Creates a channel that uses the given framer
	 */
	public TransportChannel(FrameBase framer) {
		this.framer = framer;
		ApLog.d("TransportChannel called");
	}

	/**
	 * Creates a client transport instance - TCP, Local Socket or STCP
	 * 
	 * @param instanceType
	 *            - Instance to be created channel type
	 * @param framer
	 *            - the framer used by the channel
	 * @return IClientTransportChannel, or null if the type is not supported
	 */
	public static IClientTransportChannel createClientTransportInstance(EnumTransportChannel instanceType,
			FrameBase framer) {
		// An unsupported type is only logged and null is returned, so callers must check the
		// result; a null instanceType throws NullPointerException from the switch.
		TransportChannel ret = null;
		switch (instanceType) {
		case TCP:
			ret = new TCP(framer);
			break;
		case LOCAL:
			ret = new ToolCommunication(framer);
			break;
		case STCP:
			ret = new STCP(framer);
			break;
		default:
			try {
				throw new Exception("Requested Transport Channel Instance Cannot be created");
			} catch (Exception ex) {
				ApLog.e("createClientTransportInstance Exception ex = ", ex);
			}
		}
		return ret;
	}

	/**
	 * Creates the corresponding Server Transport Channel
	 * 
	 * @param instanceType
	 *            - the channel type to be created - TCP, Local Socket or STCP
	 * @param framer
	 *            - the framer used by the channel
	 * @return a IServerTransportChannel, or null if the type is not supported
	 */
	public static IServerTransportChannel CreateServerTransportInstance(EnumTransportChannel instanceType, 
			FrameBase framer) {
		// Builds the same classes as the client factory; only the interface through which the
		// caller sees the result differs.
		TransportChannel ret = null;
		switch (instanceType) {
		case TCP:
			ret = new TCP(framer);
			break;
		case LOCAL:
			ret = new ToolCommunication(framer);
			break;
		case STCP:
			ret = new STCP(framer);
			break;
		default:
			try {
				throw new Exception("Requested Transport Channel Instance Cannot be created");
			} catch (Exception ex) {
				ApLog.e( "", "Exception e = ", ex);
			}
		}
		return ret;
	}

	/**
	 * Logs when the channel is finalized.
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected void finalize() throws Throwable {
		ApLog.d("finalize");
	}

	// ////////////////////////////////////////////////////////////////////////////
	// IServerTransportChannel interface implementation
	// ////////////////////////////////////////////////////////////////////////////
	@Override
	public void bind(String address, int port) {
		ApLog.d("address ", address, " port ", port);
		/**
		 * We receive the port as an int, so it is converted into a string
		 * before passing it on
		 */
		transportBind(address, "" + port);
		// Logs the port the subclass reports after binding, next to the requested port logged
		// before.
		ApLog.d("address ", address, " port ", getServerPort());
	}

	@Override
	public void closeServerTransportChannel() {
		transport_CloseServerChannel();
	}

	@Override
	public int getServerPort() {
		return get_ServerPort();
	}

	public int getServerDomain() {
		return get_ServerDomain();
	}

	// ////////////////////////////////////////////////////////////////////////////
	// IClientTransportChannel interface methods
	// ////////////////////////////////////////////////////////////////////////////
	@Override
	public void connect(String ipAddress, int port, EnumConnectionResult.OnChannelConnectionResultDelegate onConnectionResult) {
		// The delegate is stored before the connect attempt so the subclass can report the result
		// through it; the two-argument overload leaves any earlier delegate in place.
		this.onConnectionResult = onConnectionResult;
		transport_Connect(ipAddress, String.valueOf(port));
	}

	@Override
	public void connect(String ipAddress, int port) {
		transport_Connect(ipAddress, String.valueOf(port));
	}

	@Override
	public void beginDataRead(EnumConnectionResult.OnDataReceivedDelegate onDataReceived) {
		ApLog.d("TransportChannel:beginDataRead with param");
		transport_BeginDataRead(onDataReceived);
	}

	@Override
	public void beginDataRead() {
		ApLog.d("TransportChannel:beginDataRead");
		transport_BeginDataRead();
	}

	@Override
	public void sendData(byte[] data) {
		// The framer decides the wire layout; with FrameA, for example, a 5-byte payload becomes 5
		// + 8 = 13 bytes.
		transport_SendData(framer.getFrame(data));
	}

	/*
	 * Sets a new framer. A framer is an entity which specifies the method for
	 * framing messages over the channel.
	 */
	public void setFramer(FrameBase framer) {
		// Bytes already buffered in the old framer are not carried over to the new one.
		this.framer = framer;
	}

	@Override
	public void disconnect() {
		transport_Disconnect();
	}

	// ///////////////////////////////////////////////////////////////////////////
	// Abstracts
	// ///////////////////////////////////////////////////////////////////////////
	public abstract void transport_BeginDataRead(EnumConnectionResult.OnDataReceivedDelegate onDataReceived);

	public abstract void transport_BeginDataRead();

	public abstract void transport_SendData(byte[] data);

	public abstract void transportBind(String address, String port);

	public abstract void transport_CloseServerChannel();

	public abstract int get_ServerPort();

	public abstract int get_ServerDomain();

	public abstract void transport_Connect(String ipAddress, String port);

	public abstract void transport_Disconnect();

	// ////////////////////////////////////////////////////////////////////////////
	@Override
	public String getRemoteEndPoint() {
		return get_RemoteEndPoint();
	}

	public abstract String get_RemoteEndPoint();

	/**
	 * With disposing false, the channel is only marked disposed. If closing throws, disposed stays
	 * false, so a later call tries to close again.
	 */
	protected void dispose(boolean disposing) {
		synchronized (disposeLock) {
			if (disposed) {
				return;
			}
			try {
				ApLog.d("TransportChannel dispose Called");
				if (disposing) {
					transport_CloseServerChannel();
				}
				disposed = true;
			} catch (Exception ex) {
				ApLog.e("TransportChannel.dispose ", ex);
			} finally {
				ApLog.d("TransportChannel.dispose end");
			}
		}
	}

	public void Notify_OnDataReceived(byte[] receivedData) {

		// Passing this as the delegate routes each complete message back to processMessage; one
		// chunk can yield zero, one or several calls.
		framer.bufferUp(receivedData, this);
	}

	public void Notify_OnChannelDisconnected() {
		if (onChannelDisconnected != null) {
			ApLog.d("TransportChannel: Notify_OnChannelDisconnected");
			onChannelDisconnected.onChannelDisconnected();
		}
	}

	public void Notify_OnClientConnected(ITransportChannel transportChannel) {
		try {
			ApLog.d("TransportChannel.Notify_OnClientConnected Called");
			synchronized (onCClock) {

				ITransportChannel itc = transportChannel;

				// The hash code is stored on the channel and also given to the listener. If the
				// channel is not a TransportChannel, the cast throws; the exception is logged and
				// the listener is not called.
				int objectIdent = transportChannel.hashCode();
				((TransportChannel) transportChannel).objectIdentifier = String.valueOf(objectIdent);

				if (OnClientConnected != null) {
					OnClientConnected.onClientConnected(itc, objectIdent);
				}
			}
		} catch (Exception ex) {
			ApLog.e("TransportChannel.Notify_OnClientConnected: ", ex);
		} finally {
			ApLog.d("TransportChannel.Notify_OnClientConnected Returns");
		}
	}

	/**
	 * Only disconnects when a disconnect listener is set, and it does not call that listener
	 * itself.
	 */
	void Notify_OnTransportDisconnected() {
		try {
			ApLog.d("TransportChannel.Notify_OnTransportDisconnected called");
			if (onChannelDisconnected != null) {
				transport_Disconnect();
			}
		} catch (Exception ex) {
			ApLog.e("TransportChannel.Notify_OnTransportDisconnected: ", ex);
		} finally {
			ApLog.d("TransportChannel.Notify_OnTransportDisconnected ends");
		}
	}

	@Override
	public void processMessage(byte[] data) {
		if (onDataReceived != null) {
			onDataReceived.onDataReceived(data);
		}
	}

	/*
	 * returns the send buffer size
	 */
	public int getSend_BufferSize() {
		// A fallback of 16 × 1024 = 16384 bytes is returned whenever the subclass query throws.
		int bufferSize = 16 * 1024;

		try {
			bufferSize = getSendBufferSize();
		} catch (Exception ex) {
			// keep the default size
		}

		return bufferSize;
	}

	public abstract int getSendBufferSize();
}
