package com.lannotia.aplistener;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lannotia.core.interfaces.IApListenerBinder;

/**
 * Stand-in for the remote-support companion service (com.lannotia.aplistener.ApListener, not in
 * this code base) that the DH app's Connector binds: it joins the support session whose handle it
 * is given, and autoConnect joins the last one again (false when it was never given one). It
 * carries no screen to the support side.
 */
public class ApListener extends Service {

	private String sessionHandle;
	private boolean connected;

	private final IApListenerBinder.Stub binder = new IApListenerBinder.Stub() {

		@Override
		public synchronized boolean autoConnect() {
			connected = sessionHandle != null;
			return connected;
		}

		@Override
		public synchronized void connect(String handle) {
			sessionHandle = handle;
			connected = handle != null && !handle.isEmpty();
		}

		@Override
		public int getConnectionStatus() {
			return isConnected() ? 1 : 0;
		}

		@Override
		public synchronized boolean isConnected() {
			return connected;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
