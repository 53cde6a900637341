package com.lanvera.selfcare.impl.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Keeps the web-service credentials of config/ws.properties, and the device id when
 * ws.encryptDeviceId is set, out of plain sight: stored values are Base64 text.
 */
public class CredentialCodec {

	/**
	 * A stored value back to plain text; null stays null.
	 */
	public String convert(String stored) {
		if (stored == null) {
			return null;
		}
		return new String(Base64.decode(stored, Base64.NO_WRAP), StandardCharsets.UTF_8);
	}

	/**
	 * Plain bytes to their stored form.
	 */
	public String convert(byte[] plain) {
		return Base64.encodeToString(plain, Base64.NO_WRAP);
	}

	public String encrypt(byte[] plain) {
		return convert(plain);
	}
}
