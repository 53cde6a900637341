package com.lannotia.core.stack.link;

import com.lannotia.core.logger.ApLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class is used to Enable Dead link detection. If inactivity is found in
 * the link then an event is raised
 */
public class DeadLinkDetector {
	/**
	 * Network Inactivity Count. This count is incremented for network
	 * inactivity timer elapsed.
	 */
	private int networkInactivityCount = 0;

	/**
	 * Whether Inactivity Enabled.
	 */
	private boolean bNetworkInactivityEnabled = false;

	/**
	 * Inactivity timer.
	 */
	private Timer inactivityTimer = null;

	/**
	 * Last Arrived timestamp.
	 */
	private long pkgLastArrivedTimestamp = System.currentTimeMillis();

	/**
	 * Inactivity Interval.
	 */
	private long inactivityIntervalInMilli = 15 * 1000; // 15 Sec

	/**
	 * Send Keep Alive. Delegate
	 */
	public SendKeepAliveDelegate SendKeepAlive = null;

	/**
	 * On Dead Link Detected. Delegate
	 */
	public OnDeadLinkDetectedDelegate OnDeadLinkDetected = null;

	/**
	 * Keep alive request sent.
	 */
	private boolean bKeepAliveReqSent = false;

	/**
	 * Returns whether Enabled
	 * 
	 * @return bNetworkInactivityEnabled true/false
	 */
	public final boolean getEnabled() {
		return this.bNetworkInactivityEnabled;
	}

	/**
	 * Sets whether Enabled
	 * 
	 * @param value
	 *            true/false
	 */
	public final void setEnabled(final boolean value) {
		try {
			if (value) {
				ApLog.d("inactivityTimer.schedule");
				// Enabling a second time keeps the running timer and its original period.
				if (this.bNetworkInactivityEnabled) {
					ApLog.d("this.bNetworkInactivityEnabled");
				} else {
					this.bNetworkInactivityEnabled = true;
					// A cancelled Timer cannot be scheduled again, so a fresh one is created on
					// every enable.
					this.inactivityTimer = new Timer();
					// Delay 0 makes the first tick run at once, so a keep-alive request goes out
					// as soon as detection is enabled. The Timer fixes the tick period here; a
					// later interval change moves the silence threshold but not the tick rate.
					inactivityTimer.schedule(
							new InactivityTimer_Elapsed(), 0,
							this.inactivityIntervalInMilli);
				}
			} else {
				ApLog.d("inactivityTimer.cancel");
				if (!this.bNetworkInactivityEnabled) {
					ApLog.d("bNetworkInactivityEnabled",
							bNetworkInactivityEnabled);
				} else {
					this.bNetworkInactivityEnabled = false;
					this.inactivityTimer.cancel();
					this.inactivityTimer = null;
				}
			}
		} catch (Exception e) {
			ApLog.printStackTrace(e);
		}
	}

	/**
	 * Returns inactivity count.
	 * 
	 * @return networkInactivityCount Inactivity count
	 */
	public int getInactivityCount() {
		return this.networkInactivityCount;
	}

	/**
	 * Returns inactivity Interval in Milliseconds.
	 * 
	 * @return inactivityIntervalInMilli inactivityIntervalInMilli
	 */
	public final long getInactivityIntervalMilliseconds() {
		return this.inactivityIntervalInMilli;
	}

	/**
	 * Sets inactivity Interval in Milliseconds.
	 * 
	 * @param value
	 *            inactivityIntervalInMilli
	 */
	public final void setInactivityIntervalMilliseconds(final long value) {
		this.inactivityIntervalInMilli = value;
	}

	/**
	 * Data received method. Stamps the time the data was received and
	 * answers keep-alive requests.
	 * 
	 * @param data
	 *            data
	 */	
	public void DataReceived(final byte[] data) {
		ApLog.d("dataReceived Called this.pakgLastArrivedTimeStamp = ",
				pkgLastArrivedTimestamp,
				"System.currentTimeMillis() = ", System.currentTimeMillis());
		// Any incoming data, not only echo traffic, counts as a sign of life and clears the
		// silence count.
		this.pkgLastArrivedTimestamp = System.currentTimeMillis();
		this.networkInactivityCount = 0;

		if (data != null) {
			// Only the first byte classifies the packet. An echo request is answered with a single
			// echo response byte.
			if (data[0] == PacketType.EchoRequest) {
				ApLog.d("KeepAlive Request Received");
				byte[] pingResponse = { PacketType.EchoResponse };

				if (this.SendKeepAlive != null) {
					this.SendKeepAlive.sendKeepAlive(pingResponse);
				}
			} else if (data[0] == PacketType.EchoResponse) {
				ApLog.d("KeepAlive Response Received");

				// Reset the keep-alive request state
				if (this.bKeepAliveReqSent) {
					this.bKeepAliveReqSent = false;
				}
			}
		}
	}
	
	/**
	 * Runs on the Timer's own background thread, so the delegates are called from that thread.
	 */
	class InactivityTimer_Elapsed extends TimerTask{
		public void run() {
			try {
				inactivityTimer_Elapsed();
			} catch (Exception ex) {
				ApLog.e("DeadLinkDetector.inactivityTimer_Elapsed extends: ",
						ex.toString());
			}
		}		
	}

	void inactivityTimer_Elapsed() {
		try {
			ApLog.d("System.currentTimeMillis() = ",
					System.currentTimeMillis(),
					", this.pkgLastArrivedTimestamp = ",
					this.pkgLastArrivedTimestamp,
					", this.inactivityIntervalInMilli = ",
					this.inactivityIntervalInMilli);

			// Send a keep-alive request; the owner of this class calls
			// DataReceived on any incoming data so the counter is reset again
			byte[] kadata = { PacketType.EchoRequest };
			// A keep-alive request goes out on every tick, whether or not data arrived recently.
			if (SendKeepAlive != null) {
				SendKeepAlive.sendKeepAlive(kadata);
			}

			this.bKeepAliveReqSent = true;
			long diff = System.currentTimeMillis()
					- pkgLastArrivedTimestamp;
			ApLog.d("**** DIFF = " + diff + "****");

			// With the default 15000 ms interval this fires once 30000 ms pass without data. Each
			// later silent tick raises the count again.
			if (diff > inactivityIntervalInMilli
					&& diff >= (2 * inactivityIntervalInMilli)) {
				this.networkInactivityCount++;

				// The reported period grows with each silent tick: a count of 3 at 15000 ms
				// reports 45000 ms.
				if (OnDeadLinkDetected != null) {
					OnDeadLinkDetected
							.onDeadLinkDetected(this.networkInactivityCount
									* this.inactivityIntervalInMilli);
				}
			}
		} catch (Exception ex) {
			ApLog.e("DeadLinkDetector.inactivityTimer_Elapsed: ",
					ex.toString());
		}
	}

	/**
	 * Dispose.
	 */
	public void dispose() {
		Dispose(true);
		System.gc();
	}

	private boolean disposed = false;

	private void Dispose(final boolean disposing) {
		ApLog.d("Disposing");
		// Only the first dispose call does any work; later calls find the flag set.
		if (!this.disposed) {
			try {
				if (disposing) {
					if (inactivityTimer != null) {
						inactivityTimer.cancel();
						inactivityTimer = null;
					}
				}
			} catch (Exception ex) {
				ApLog.e(ex.toString());
			}
			this.disposed = true;
		}
	}
}
