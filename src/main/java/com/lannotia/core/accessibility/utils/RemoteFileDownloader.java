package com.lannotia.core.accessibility.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches tutorial files from the anchor server.
 */
public final class RemoteFileDownloader {

	private static final String TAG = "accessibility";
	private static final int TIMEOUT_MS = 30000;

	private RemoteFileDownloader() {
	}

	/**
	 * The body of a GET on url, read as UTF-8; null when the request fails or the server does not
	 * answer 200.
	 */
	public static String downloadXml(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setUseCaches(false);
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "Download of " + url + " answered " + code);
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException | ClassCastException e) {
			Log.e(TAG, "Download of " + url + " failed", e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
