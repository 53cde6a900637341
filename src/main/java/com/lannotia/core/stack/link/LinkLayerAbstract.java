/*
 * Runs one link over a transport channel: a subclass creates the channel, this class wires itself
 * in as the channel's connection, data and disconnect handler, then passes events on to the link
 * listeners in its public delegate fields. It also wires itself to its own DeadLinkDetector, so
 * the detector's keep-alive packets go out through sendData and its timeouts come back through
 * onDeadLinkDetected. The state goes from Null to Open on a successful connect or an adopted
 * channel, and back to Null on a failed connect or a disconnect. Dead link detection can only be
 * enabled after the link is Open.
 */
package com.lannotia.core.stack.link;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.transport.ConnectionEventResult;
import com.lannotia.core.transport.EnumConnectionResult;
import com.lannotia.core.transport.EnumTransportChannel;
import com.lannotia.core.transport.ITransportChannel;
import com.lannotia.core.transport.ToolCommunication;
import com.lannotia.core.transport.TransportChannel;
import com.lannotia.messages.ApMessage;

/**
 * Link Layer Abstract class.
 */
public abstract class LinkLayerAbstract implements
		EnumConnectionResult.OnChannelConnectionResultDelegate,
		EnumConnectionResult.OnDataReceivedDelegate,
		EnumConnectionResult.OnChannelDisconnectedDelegate,
		OnDeadLinkDetectedDelegate, SendKeepAliveDelegate {
	/**
	 * Link activated Delegate.
	 */
	public LinkLayerState.LinkActivatedDelegate activatedDelegate;

	/**
	 * Link activation failed delegate.
	 */
	public LinkLayerState.LinkActivationFailedDelegate linkActivationFailedDelegate;

	/**
	 * Link deactivated delegate.
	 */
	public LinkLayerState.LinkDeactivatedDelegate linkDeactivatedDelegate;

	/**
	 * Link data received delegate.
	 */
	public LinkLayerState.OnLinkDataReceivedDelegate linkDataReceivedDelegate;

	/**
	 * Link inactivity timeout delegate.
	 */
	public OnLinkInactivityTimeoutDelegate linkInactivityTimeoutDelegate;

	/**
	 * Transport Channel
	 */
	protected TransportChannel transportChannel = null;

	/**
	 * State.
	 */
	private LinkLayerState state = LinkLayerState.Null;

	/**
	 * Dead Link Detector
	 */
	public DeadLinkDetector deadLinkDetector = null;

	/**
	 * Constructor
	 */
	public LinkLayerAbstract() {
		// Every instance gets its own detector, set to send keep-alives and report dead links
		// through this object; without these two links no echo request is sent and no timeout is
		// reported.
		this.state = LinkLayerState.Null;
		this.deadLinkDetector = new DeadLinkDetector();
		deadLinkDetector.SendKeepAlive = this;
		deadLinkDetector.OnDeadLinkDetected = this;
	}

	/**
	 * Gets send buffer size
	 * 
	 * @return Send buffer size.
	 */
	public int getSendBufferSize() {
		// This throws NullPointerException if no channel has been created or adopted yet, or after
		// dispose.
		return transportChannel.getSend_BufferSize();
	}

	/**
	 * Activate Link
	 * 
	 * @param hostName
	 *            host name
	 * @param portNumber
	 *            port number
	 * @param identifier
	 *            Channel identifier
	 * @param channelClass
	 *            Transport channel
	 */
	public void activateLink(final String hostName, final int portNumber,
			final String identifier, final EnumTransportChannel channelClass) {
		// The subclass runs first and is expected to create transportChannel. If it leaves the
		// field null (no channel of that kind), no connection is attempted and the activation fails.
		__ActivateLink(hostName, portNumber, identifier, channelClass);

		try {
			ApLog.d("LinkLayerAbstract.activateLink called");

			// The handlers are set before connect so that a result the channel reports during or
			// after connecting reaches onConnectionResult.
			if (this.transportChannel != null) {
				this.transportChannel.onConnectionResult = this;
				this.transportChannel.onDataReceived = this;
				this.transportChannel.onChannelDisconnected = this;
				this.transportChannel.objectIdentifier = identifier;
				this.transportChannel.connect(hostName, portNumber);
				ApLog.d("identifier ", identifier);
			} else if (this.linkActivationFailedDelegate != null) {
				this.linkActivationFailedDelegate.linkActivationFailed(EnumConnectionResult.Failed);
			}
		} catch (Exception e) {
			// An exception from connect is only logged; the failure listener is not called on this
			// path.
			ApLog.e("LinkLayerAbstract.activateLink ", e);
		} finally {
			ApLog.d("LinkLayerAbstract.activateLink end");
		}
	}
	
	/**
	 * Subclasses must set transportChannel for the requested channel kind; the rest of
	 * activateLink depends on it.
	 */
	public abstract void __ActivateLink(final String hostName, final int portNumber,
			final String identifier, final EnumTransportChannel channelClass);
	
	/**
	 * Sets Transport Channel Object.
	 * 
	 * @param transportChannelObject
	 *            Transport channel object
	 */
	public void setTransportChannelObject(
			ITransportChannel transportChannelObject) {
		// The old channel's handlers are pointed at this object before it is disposed, so a
		// disconnect it reports while closing still reaches onChannelDisconnected. That sets the
		// state to Null before the new channel sets it to Open.
		if (this.transportChannel != null) {
			// dispose the previous transport channel
			this.transportChannel.onDataReceived = this;
			this.transportChannel.onChannelDisconnected = this;
			this.transportChannel.dispose();
		}

		// With a null argument only the previous channel is disposed, and the state is left as it
		// was.
		if (transportChannelObject != null) {
			try {
				ApLog.d("LinkLayerAbstract.SetTransportChannelObject called");
				// If the object is not a TransportChannel the cast throws and is logged, and the
				// state does not change.
				this.transportChannel = (TransportChannel) transportChannelObject;
				this.transportChannel.onDataReceived = this;
				this.transportChannel.onChannelDisconnected = this;
				// connect is not called here, so reading starts at once and the state goes
				// straight to Open without any onConnectionResult.
				this.transportChannel.beginDataRead();
				this.state = LinkLayerState.Open;
			} catch (Exception ex) {
				ApLog.e("LinkLayerAbstract.SetTransportChannelObject ", ex);
			} finally {
				ApLog.d("LinkLayerAbstract.SetTransportChannelObject end");
			}
		}
	}

	/**
	 * De-Activate Link.
	 */
	public void deactivateLink() {
		try {

			ApLog.d("LinkLayerAbstract.deactivateLink called");

			// The detector is stopped before disconnecting so no keep-alive is sent on a closing
			// channel. The state is not changed here; it becomes Null only when the channel calls
			// onChannelDisconnected.
			if (this.state == LinkLayerState.Open) {
				if (this.transportChannel != null) {

					if (this.deadLinkDetector.getEnabled()) {
						this.deadLinkDetector.setEnabled(false);
					}

					ApLog.d("LinkLayerAbstract.DeActivateLink Enabled");
					this.transportChannel.disconnect();
				}
			}
		} catch (Exception e) {
			ApLog.e("LinkLayerAbstract.deactivateLink", e);
		} finally {
			ApLog.d("LinkLayerAbstract.deactivateLink end");
		}
	}

	/**
	 * Sends Data
	 * 
	 * @param message
	 *            message to send
	 */
	public void sendData(final ApMessage message) {
		try {
			ApLog.d("LinkLayerAbstract.sendData called : state : " + state);
			// While Null, for example after a failed connect, a message is dropped without an
			// error. A null message throws at getBytes, which is caught and logged.
			if (this.state == LinkLayerState.Null) {
				return;
			}
			if(null!=this.transportChannel){
				this.transportChannel.sendData(message.getBytes());
			}else{
				ApLog.e("transport channel null");
			}
		} catch (Exception e) {
			ApLog.e("LinkLayerAbstract.sendData", e);
		} finally {
			ApLog.d("LinkLayerAbstract.sendData end");
		}
	}

	/**
	 * Send Data
	 * 
	 * @param message
	 *            message in single dimension bytes array
	 */
	public void sendData(final byte[] message) {
		try {
			ApLog.d("LinkLayerAbstract.sendData called");
			if (this.state == LinkLayerState.Null) {
				return;
			}
			// Unlike the ApMessage overload, a missing channel is skipped without any log entry.
			if (this.transportChannel != null) {
				this.transportChannel.sendData(message);
			}

		} catch (Exception e) {
			ApLog.e("LinkLayerAbstract.sendData", e);
		} finally {
			ApLog.d("LinkLayerAbstract.sendData end");
		}
	}

	/**
	 * Gets Network InActivity Count
	 * 
	 * @return Gets Network InActivity Count
	 */
	public int getNetworkInactivityCount() {
		return this.deadLinkDetector.getInactivityCount();
	}

	/**
	 * Dead Link Detection Enabled or not.
	 * 
	 * @return true/false
	 */
	public boolean getDeadLinkDetectionEnabled() {
		boolean returnValue;
		ApLog.d("Entered");
		if (this.deadLinkDetector != null) {
			ApLog.d("End");
			returnValue = this.deadLinkDetector.getEnabled();
		} else {
			returnValue = false;
		}

		return returnValue;
	}

	/**
	 * Enables Dead Link Detection. Once enabled it will keep raising the event
	 * if it detect inactivity on its own.
	 * 
	 * @param timeIntervalInSeconds
	 *            Time interval in seconds
	 */
	public void enableDeadLinkDetection(int timeIntervalInSeconds) {
		ApLog.d("enableDeadLinkDetection");
		// The call is ignored unless the link is Open and the channel is not a ToolCommunication.
		// The seconds are widened to long before multiplying, so 30 becomes 30000 ms and values
		// above 2147483 seconds do not overflow int. If detection is already running, only the
		// timeout threshold changes, because the timer keeps the period it was scheduled with.
		if (this.state == LinkLayerState.Open && !(this.transportChannel instanceof ToolCommunication)) {
			// inactivityIntervalInMilli is in Milliseconds
			deadLinkDetector
					.setInactivityIntervalMilliseconds((long) timeIntervalInSeconds * 1000);
			deadLinkDetector.setEnabled(true);
		}
		ApLog.d("End");
	}

	/**
	 * Disables Dead Link Detection.
	 */
	public void disableDeadLinkDetection() {
		ApLog.d("disableDeadLinkDetection");
		if (this.deadLinkDetector != null) {
			this.deadLinkDetector.setEnabled(false);
			ApLog.d("End");
		}
	}

	/**
	 * Dispose.
	 */
	public void dispose() {
		// The disposed flag makes a second call do nothing. System.gc is only a hint to the JVM.
		Dispose(true);
		System.gc();
	}

	private boolean disposed = false;

	/**
	 * Dispose.
	 * 
	 * @param disposing
	 *            true/false
	 */
	private void Dispose(final boolean disposing) {
		if (!this.disposed) {
			ApLog.d("LinkLayerAbstract.Dispose called");
			if (disposing) {
				try {
					// The detector is disposed first so its timer stops before the channel it
					// sends keep-alives on is disposed.
					if (this.deadLinkDetector != null) {
						this.deadLinkDetector.dispose();
					}

					if (this.transportChannel != null) {
						this.transportChannel.dispose();
					}
				} catch (Exception ex) {
					ApLog.e("LinkLayerAbstract.Dispose ", ex);
				} finally {
					ApLog.d("LinkLayerAbstract.Dispose end");
				}
				// The reference is cleared even if a dispose call threw, so later byte sends are
				// skipped. The state is not reset.
				this.transportChannel = null;
			}
			this.disposed = true;
		}
	}

	@Override
	public void onConnectionResult(TransportChannel sender, ConnectionEventResult e) {
		try {
			ApLog.d("LinkLayerAbstract.onConnectionResult called");
			// Reading starts here only when an activated listener is registered; the state becomes
			// Open either way.
			if (e.ConnectionResult == EnumConnectionResult.Connected) {
				this.state = LinkLayerState.Open;
				if (this.activatedDelegate != null) {
					this.transportChannel.beginDataRead();
					ApLog.d("ConnectionIdentifier "
							+ sender.objectIdentifier);
					activatedDelegate
							.linkActivated(sender.objectIdentifier);
				}
			} else {
				// Any result other than Connected resets the state to Null and passes that result
				// to the failure listener.
				this.state = LinkLayerState.Null;
				if (this.linkActivationFailedDelegate != null) {
					this.linkActivationFailedDelegate.linkActivationFailed(e.ConnectionResult);
				}
			}
		} catch (Exception ex) {
			ApLog.e("LinkLayerAbstract.onConnectionResult called",
					ex);
		} finally {
			ApLog.d("LinkLayerAbstract.onConnectionResult end");
		}
	}

	@Override
	public void onDataReceived(byte[] ReceivedData) {
		try {
			
			// The detector sees every packet first, so any arrival resets its timestamp and
			// inactivity count and any echo request is answered. For an empty array the detector's
			// first-byte check throws, which is caught below, and nothing is forwarded.
			if (this.deadLinkDetector != null) {
				this.deadLinkDetector.DataReceived(ReceivedData);
			}
			
			ApLog.d("after dearLinkDetector");
			if (this.linkDataReceivedDelegate != null) {
				// single-byte packets are keep-alive control packets
				if (ReceivedData.length > 1)
					this.linkDataReceivedDelegate.linkDataReceived(ReceivedData);
			}
			
			ApLog.d("after dearLinkDetector 2");
		} catch (Exception e) {
			ApLog.e("LinkLayerAbstract.onDataReceived ", e);
		} finally {
			ApLog.d("LinkLayerAbstract.onDataReceived end");
		}
	}

	@Override
	public void onChannelDisconnected() {
		try {

			ApLog.d("LinkLayerAbstract.onChannelDisconnected called");
			// Once the state is Null, the detector's timer may keep ticking, but its keep-alives
			// are dropped by sendData and its timeouts are not forwarded by onDeadLinkDetected.
			this.state = LinkLayerState.Null;
			if (this.linkDeactivatedDelegate != null) {
				ApLog.d("calling linkDeactivatedDelegate.linkDeactivated");
				linkDeactivatedDelegate.linkDeactivated();
			}
		} catch (Exception e) {
			ApLog.e("LinkLayerAbstract.onChannelDisconnected ",
					e);
		} finally {
			ApLog.d("LinkLayerAbstract.onChannelDisconnected end");
		}
	}

	@Override
	public void sendKeepAlive(byte[] data) {
		ApLog.d("LinkLayerAbstract.SendKeepAliveEvent called");
		try {
			// Keep-alives go through the byte overload, so they follow the same Null-state and
			// null-channel rules.
			sendData(data);
		} catch (Exception ex) {
			ApLog.e("LinkLayerAbstract.deadLinkDetector_SendKeepAlive: " + ex);
		}
		ApLog.d("LinkLayerAbstract.SendKeepAliveEvent ends");
	}

	@Override
	public void onDeadLinkDetected(long inactivityPeriodInMilliseconds) {
		ApLog.d("LinkLayerAbstract.OnDeadLinkDetectedEvent called");
		try {
			ApLog.d("this.state == " + this.state);
			if (this.linkInactivityTimeoutDelegate == null) {
				ApLog.d("this.linkInactivityTimeoutDelegate is null");
			}

			// The period is the inactivity count times the interval. For example, with a 15000 ms
			// interval the first report comes on the first tick at least 30000 ms after the last
			// packet, and it carries 1 * 15000 = 15000.
			if (this.state == LinkLayerState.Open && this.linkInactivityTimeoutDelegate != null) {
				ApLog.i("LinkLayerAbstract.DeadLinkDetected InactivityTimeOut enabled");
				this.linkInactivityTimeoutDelegate
						.OnLinkInactivityTimeout(inactivityPeriodInMilliseconds);
			}
		} catch (Exception ex) {
			ApLog.e("LinkLayerAbstract.deadLinkDetector_OnDeadLinkDetected: "
					+ ex);
		}
		ApLog.d("LinkLayerAbstract.OnDeadLinkDetectedEvent ends");
	}
}
