package com.lannotia.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Provides network availability event. If network doesn't become available within specified duration (timeout) then
 * timeout event occures.
 * 
 */
public class OnNetworkAvailableReceiver extends BroadcastReceiver {

	/**
	 * Callback interface for network availability notification.
	 * 
	 */
	public interface INetworkAvailability {
		/**
		 * Raised when network becomes available.
		 */
		void onNetworkAvailable();

		/**
		 * Raised when timeout expires and network does not become available.
		 */
		void onTimeExpired();
	}

	private static final String ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	private INetworkAvailability networkAvailability = null;
	private Context context;
	private boolean finished = false;

	private synchronized boolean finish() {
		if (finished) {
			return false;
		}
		finished = true;
		return true;
	}
	/**
	 * A timer is created even when no timeout is scheduled.
	 */
	Timer timeoutTimer = new Timer();

	/**
	 * Runs on the timer thread, not the main thread. It unregisters first so no later broadcast
	 * reaches the callback.
	 */
	private TimerTask timeoutTask = new TimerTask() {
		@Override
		public void run() {
			if (!finish()) {
				return;
			}
			context.unregisterReceiver(OnNetworkAvailableReceiver.this);
			timeoutTimer.cancel();
			networkAvailability.onTimeExpired();
		}
	};

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Context on which to register.
	 * @param timeout
	 *            Duration in milli seconds for which to listen for network availability.
	 * @param availability
	 *            Callback interface implementation to receive network availability notification.
	 */
	public OnNetworkAvailableReceiver(Context context, long timeout, INetworkAvailability availability) {
		this.context = context;
		this.networkAvailability = availability;
		// The receiver is registered as soon as it is constructed.
		this.context.registerReceiver(OnNetworkAvailableReceiver.this, new IntentFilter(ACTION));
		// A timeout of zero or less schedules nothing, so the receiver listens until a connection
		// arrives.
		if (timeout > 0) {
			timeoutTimer.schedule(timeoutTask, timeout);
		} else {
			timeoutTimer.cancel();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equalsIgnoreCase(ACTION)) {
			if (intent.getExtras() != null) {
				NetworkInfo ni = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
				// Only the CONNECTED state ends listening. Other states wait for a later
				// broadcast.
				if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED && finish()) {
					context.unregisterReceiver(this);
					// Cancelling stops the pending timeout so onTimeExpired cannot follow
					// onNetworkAvailable.
					timeoutTimer.cancel();
					networkAvailability.onNetworkAvailable();
				}
			}
			if (intent.getExtras().getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
			}
		}
	}

}
