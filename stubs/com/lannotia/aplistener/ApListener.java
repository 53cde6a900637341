/*
 * Stand-in for the remote-support companion service (com.lannotia.aplistener.ApListener, not in
 * this code base) that the DH app's Connector binds: it joins the support session whose handle it
 * is given, and autoConnect joins the last one again (false when it was never given one). A handle
 * is the URL of a session the anchor issued: joining asks the anchor for it over HTTPS (as the
 * app's other anchor calls go), and the companion is connected only when the anchor answers that
 * it issued it. It carries no screen to the support side.
 */
package com.lannotia.aplistener;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lannotia.core.interfaces.IApListenerBinder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class ApListener extends Service {

	private static final int TIMEOUT_MS = 30000;

	private String sessionHandle;
	private boolean connected;

	private final IApListenerBinder.Stub binder = new IApListenerBinder.Stub() {

		@Override
		public synchronized boolean autoConnect() {
			connected = sessionHandle != null && join(sessionHandle);
			return connected;
		}

		@Override
		public synchronized void connect(String handle) {
			sessionHandle = handle;
			connected = handle != null && join(handle);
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

	/** Whether the anchor answers that it issued this session handle. */
	private static boolean join(String handle) {
		HttpsURLConnection connection = null;
		try {
			connection = (HttpsURLConnection) new URL(handle).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException | ClassCastException e) {
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
