/*
 * Holds the pending software update's priority, download URL and version in the private
 * UPDATE_PREF preferences file through a single lazily created instance. writeUpdatePriorityState
 * writes all three values with one commit, and each getter reads one of them back, defaulting to
 * an empty string when nothing has been stored.
 */
package com.lannotia.core.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Use to store information regarding software update like its priority, url and version.
 */
public class UpdatePreferences {

	private static UpdatePreferences _pref = null;

	public static synchronized UpdatePreferences getInstance(Context context) {
		if (_pref == null) {
			_pref = new UpdatePreferences(context);
		}
		return _pref;
	}

	private static String UPDATE_PREF = "UPDATE_PREF";
	/**
	 * Named priority values; writeUpdatePriorityState does not check the state it stores against
	 * them.
	 */
	public static String NO_UPDATE = "NO", IMMEDIATE_UPDATE = "YES", LATER_UPDATE = "LATER";
	public static String UPDATE_PRIORITY_STATUS = "status";
	public static String UPDATE_URL = "url";
	public static String UPDATE_VERSION = "version";

	private SharedPreferences updatepref;

	private UpdatePreferences(Context context) {
		updatepref = context.getSharedPreferences(UPDATE_PREF, Context.MODE_PRIVATE);
	}

	public String getUpdatePriorityState() {
		return updatepref.getString(UPDATE_PRIORITY_STATUS, "");
	}

	public String getUpdateUrl() {
		return updatepref.getString(UPDATE_URL, "");
	}

	public String getUpdateVersion() {
		return updatepref.getString(UPDATE_VERSION, "");
	}

	public void writeUpdatePriorityState(String state, String url, String version) {

		SharedPreferences.Editor editor = updatepref.edit();
		editor.putString(UPDATE_PRIORITY_STATUS, state);
		editor.putString(UPDATE_URL, url);
		editor.putString(UPDATE_VERSION, version);

		editor.commit();
	}
}
