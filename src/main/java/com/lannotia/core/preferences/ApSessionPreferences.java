/*
 * Keeps one process-wide accessor over the private SharedPreferences file named SESSION_HANDLE,
 * which stores a session handle, an attempt counter and several boolean flags. getInstance builds
 * the object on its first call and returns the same one after that. Each getter reads one key with
 * a fixed default, and each writer stores one key. All writers except writeLicenseStatus use
 * commit, which writes to disk before it returns; writeLicenseStatus uses apply, which updates
 * memory at once and writes to disk in the background.
 */
package com.lannotia.core.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class ApSessionPreferences {

	private static ApSessionPreferences _pref = null;
	/**
	 * Synchronized, so two threads racing on the first call cannot create two instances; the
	 * context passed on later calls is ignored.
	 */
	public static synchronized ApSessionPreferences getInstance(Context context) {
		if (_pref == null) {
			_pref = new ApSessionPreferences(context);
		}
		return _pref;
	}

	/**
	 * SESSION_HANDLE is both the name of the preferences file and the key of the handle stored
	 * inside it.
	 */
	private static String SESSION_HANDLE = "SESSION_HANDLE", DR_STATUS = "DR_STATUS";
	/**
	 * Default that getHandle returns until writeHandle stores a value.
	 */
	public static String DEF_SESSION_HANDLE = "No Handle";
	private static String SOFTWARE_UDPATE_STATUS = "SOFTWARE_UPDATE_STATUS";
	public static String BEARER_AUTH_STATUS = "bearer_auth_status";
	public static String UNINSTALL_APPLICATION = "uninstall supported";
	public static String LICENCE_STATUS = "license_status";

	private static String ATTEMPT = "attempt";

	private SharedPreferences handlePref;
	
	private static final String UCL_PAUSE = "UCL_PAUSE";
	private static final String PAUSE_ENFORCED = "PAUSE_ENFORCED";

	private ApSessionPreferences(Context context) {
		handlePref = context.getSharedPreferences(SESSION_HANDLE, Context.MODE_PRIVATE);
	}

	public String getHandle() {
		return handlePref.getString(SESSION_HANDLE, DEF_SESSION_HANDLE);
	}

	public boolean getDRStatus() {
		return handlePref.getBoolean(DR_STATUS, false);
	}

	/**
	 * Defaults to 1, not 0, when no attempt count has been written yet.
	 */
	public int getATTEMPTStatus() {
		return handlePref.getInt(ATTEMPT, 1);
	}

	public boolean getSoftwareUpdateStatus() {
		return handlePref.getBoolean(SOFTWARE_UDPATE_STATUS, false);
	}
	
	public boolean getBearerAuthStatus() {
		return handlePref.getBoolean(BEARER_AUTH_STATUS, false);
	}

	public void writeHandle(String handle) {
		SharedPreferences.Editor editor = handlePref.edit();
		editor.putString(SESSION_HANDLE, handle);
		editor.commit();
	}

	public void writeBearerAuthStatus(boolean status) {
		handlePref.edit().putBoolean(BEARER_AUTH_STATUS, status).commit();
	}

	public void writeDRStatus(boolean status) {
		SharedPreferences.Editor editor = handlePref.edit();
		editor.putBoolean(DR_STATUS, status);
		editor.commit();
	}

	public void writeATTEMPTStatus(int status) {
		SharedPreferences.Editor editor = handlePref.edit();
		editor.putInt(ATTEMPT, status);
		editor.commit();
	}

	public void writePauseEnforced(boolean enforced) {
		handlePref.edit().putBoolean(PAUSE_ENFORCED, enforced).commit();
	}

	public boolean getPauseEnforced() {
		return handlePref.getBoolean(PAUSE_ENFORCED, false);
	}

	public void writeUclPause(boolean enforced) {
		handlePref.edit().putBoolean(UCL_PAUSE, enforced).commit();
	}

	public boolean getUclPause() {
		return handlePref.getBoolean(UCL_PAUSE, false);
	}
	
	public void writeSoftwareUpdateStatus(boolean status) {
		SharedPreferences.Editor editor = handlePref.edit();
		editor.putBoolean(SOFTWARE_UDPATE_STATUS, status);
		editor.commit();
	}

	public void writeUninstallApp(boolean value) {			
		SharedPreferences.Editor editor = handlePref.edit();
		editor.putBoolean(UNINSTALL_APPLICATION, value);
		editor.commit();
	}

	/**
	 * apply returns before the disk write finishes, so unlike the other writers a process death
	 * right after this call can lose the value, although getLicenseStatus sees it at once.
	 */
	public void writeLicenseStatus(boolean value) {
		SharedPreferences.Editor editor = handlePref.edit();
		editor.putBoolean(LICENCE_STATUS, value);
		editor.apply();
	}

	public boolean getLicenseStatus() {
		return handlePref.getBoolean(LICENCE_STATUS, false);
	}

	public boolean getUninstallApp() {
		return handlePref.getBoolean(UNINSTALL_APPLICATION, false);
	}
}
