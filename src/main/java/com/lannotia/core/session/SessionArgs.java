/*
 * Wraps a Bundle that holds session arguments: a handle, the host parsed from that handle, a
 * reconnect flag and two integers used to look up a certificate. getBundle hands the Bundle to
 * other components, and the Bundle constructor rebuilds the arguments from it. The arguments can
 * also be saved to and read from SharedPreferences. save stores everything except the reconnect
 * flag, so an object returned by read always has isReconnect false.
 */
package com.lannotia.core.session;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.lannotia.core.cert.ApCertHelper;
import com.lannotia.core.cert.ApCertificate;
import com.lannotia.core.exceptions.CryptoException;
import com.lannotia.core.utils.StringUtils;

import java.security.cert.CertificateException;

public class SessionArgs {

	private static final String EXTRA_SESSION_ARG_IS_RECONNECT = "com.lannotia.session.reconnect";
	private static final String EXTRA_SESSION_ARG_SESSION_HANDLE = "com.lannotia.session.handle";
	private static final String EXTRA_SESSION_ARG_HOST = "com.lannotia.session.arg.host";
	private static final String EXTRA_SESSION_ARG_PKOID = "com.lannotia.session.arg.pkoid";
	private static final String EXTRA_SESSION_ARG_PKOI = "com.lannotia.session.arg.pkoi";

	public static final String EXTRA_SESSION_ARGS = "com.lannotia.session.args";

	Bundle bundle = new Bundle();

	/**
	 * Seeds every key, so the getters return an empty handle, its parsed host, false and zeros
	 * instead of missing values.
	 */
	public SessionArgs() {
		setHandle("");
		setIsReconnect(false);
		setPkoidPkoi(0, 0);
	}

	public SessionArgs(Bundle bundle) {
		this();
		// putAll runs after the defaults are set, so keys present in the given Bundle replace them
		// and absent keys keep their defaults.
		this.bundle.putAll(bundle);
	}

	public void setHandle(String handle) {
		bundle.putString(EXTRA_SESSION_ARG_SESSION_HANDLE, handle);
		// The host is recomputed on every setHandle, so the two keys stay consistent; a handle
		// without an authority part gives a null host.
		bundle.putString(EXTRA_SESSION_ARG_HOST, Uri.parse(handle).getHost());
	}

	public void setIsReconnect(boolean isReconnect) {
		bundle.putBoolean(EXTRA_SESSION_ARG_IS_RECONNECT, isReconnect);
	}

	public void setPkoidPkoi(int pkoid, int pkoi) {
		bundle.putInt(EXTRA_SESSION_ARG_PKOID, pkoid);
		bundle.putInt(EXTRA_SESSION_ARG_PKOI, pkoi);
	}

	public String getHandle() {
		return bundle.getString(EXTRA_SESSION_ARG_SESSION_HANDLE);
	}

	public boolean isReconnect() {
		return bundle.getBoolean(EXTRA_SESSION_ARG_IS_RECONNECT);
	}

	public String getHost() {
		return bundle.getString(EXTRA_SESSION_ARG_HOST);
	}

	public int getPkoid() {
		return bundle.getInt(EXTRA_SESSION_ARG_PKOID);
	}

	public int getPkoi() {
		return bundle.getInt(EXTRA_SESSION_ARG_PKOI);
	}

	public Bundle getBundle() {
		return bundle;
	}

	public ApCertificate getCertificate(ApCertHelper certHelper) throws CryptoException, CertificateException {
		ApCertificate certificate = new ApCertificate();
		certificate.setCert(certHelper.getCertificate(getPkoid(), getPkoi()));
		certificate.setCertId(getPkoid(), getPkoi());
		return certificate;
	}

	public void save(SharedPreferences sharedPreferences) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(EXTRA_SESSION_ARG_SESSION_HANDLE, getHandle());
		editor.putString(EXTRA_SESSION_ARG_HOST, getHost());
		editor.putInt(EXTRA_SESSION_ARG_PKOID, getPkoid());
		editor.putInt(EXTRA_SESSION_ARG_PKOI, getPkoi());
		editor.commit();
	}

	/**
	 * Returns null when StringUtils.isValid rejects the stored handle; otherwise the host is
	 * recomputed from the handle instead of being read back.
	 */
	public static SessionArgs read(SharedPreferences sharedPreferences) {
		SessionArgs args = null;
		String handle = sharedPreferences.getString(EXTRA_SESSION_ARG_SESSION_HANDLE, "");
		if (StringUtils.isValid(handle)) {
			args = new SessionArgs();
			args.setHandle(handle);
			args.setPkoidPkoi(sharedPreferences.getInt(EXTRA_SESSION_ARG_PKOID, 0), sharedPreferences.getInt(EXTRA_SESSION_ARG_PKOI, 0));
		}
		return args;
	}
}
