/*
 * Stores and reads ratings-prompt state in the private "RATINGS" shared preferences file. The put
 * or get method is chosen from the runtime type of the value being written, or from the class
 * token being asked for. Writers and readers must use the same key constant with matching types,
 * because each read uses only the type-specific getter that the token selects. Errors on either
 * side are swallowed: setSharedPreference prints the stack trace and stores nothing, and
 * getSharedPreferenceValue returns null. resetSharedPreferences wipes every key in the file.
 */
package com.lannotia.sandy.core.ratings;

import android.content.Context;
import android.content.SharedPreferences;

public class RatingsUtil {

	public static final String DH_KEY_BOOL_APP_OPENED = "dh_key_bool_app_opened";
	public static final String DH_KEY_BOOL_FIRST_LAUNCH_RATINGS_SHOWN = "dh_key_bool_first_launch_ratings_shown";
	
	public static final String TAG = "ProActiveUtil";
	public static final String DH_KEY_INT_APP_VERSION_CODE = "dh_key_int_app_version_code" ;
	public static final String DH_KEY_BOOL_RECOMMENDATION_APPLIED = "dh_key_bool_recommendation_applied";
	public static final String DH_KEY_BOOL_DONT_PROMPT_AGAIN = "dh_key_bool_dont_prompt_again";	
	public static final String DH_KEY_BOOL_PS_OR_EMAIL_LAUNCHED = "dh_key_bool_ps_or_email_launched";
	public static final String DH_KEY_INT_NOT_NOW_SELECTED = "dh_key_int_not_now_selected";
	public static final String DH_KEY_LONG_NOT_NOW_SELECTION_TIME = "dh_key_long_not_now_selection_time";
	public static final String DH_KEY_INT_LAUNCHED_AFTER_NOT_NOW = "dh_key_int_launched_after_not_now";
	public static final String DH_KEY_LONG_FIRST_APP_USED_TIME = "dh_key_long_first_app_used_time";
	
	/**
	 * Chooses the put method from the runtime type of value; a null or a type with no branch
	 * matches nothing, so nothing is stored. Each put is committed at once and synchronously.
	 */
	public static void setSharedPreference (Context context, String key, Object value) {

		try {

			SharedPreferences ratingsPref;
			ratingsPref = context.getSharedPreferences("RATINGS", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = ratingsPref.edit();

			// For example, notNowSelectedCount + 1 from Ratings is autoboxed to Integer and
			// reaches putInt.
			if (value instanceof Boolean) {

				editor.putBoolean(key, (Boolean)value).commit();

			} else if (value instanceof Integer) {

				editor.putInt(key, (Integer)value).commit();

			} else if (value instanceof String) {

				editor.putString(key, (String)value).commit();

			} else if (value instanceof Long) {

				editor.putLong(key, (Long)value).commit();

			}

		} catch (Exception e) {

			e.printStackTrace();

		}
	}
	
	/**
	 * Returns the stored value boxed as Object, picked by comparing classType to a class token.
	 * Missing keys give false, 0, "" or 0L. A token that matches no branch gives null.
	 */
	public static <T> Object getSharedPreferenceValue (Context context, String key, T classType) {

		Object value = null;
		try {

			SharedPreferences ratingsPref;
			ratingsPref = context.getSharedPreferences("RATINGS", Context.MODE_PRIVATE);

			// The tokens are compared by identity, so boolean.class and Boolean.class are
			// different; only the primitive token matches this branch.
			if (classType == boolean.class) {

				value = ratingsPref.getBoolean(key, false);

			} else if (classType == int.class) {

				value = ratingsPref.getInt(key, 0);

			} else if (classType == String.class || classType instanceof String) {

				value = ratingsPref.getString(key, "");

			} else if (classType == long.class) {

				value = ratingsPref.getLong(key, 0L);
			}

		} catch (Exception e) {

		}
		return value;
	}
	
	/**
	 * Public array of recommendation names, kept next to the preference keys.
	 */
	public static final String[] validRecommendationsSanscriptList = {
		"DisableAirplaneMode",
		"EnableWiFi",
		"EnableMobileData",
		"ClearJunkFiles",
		"Shortcuts",
		"SetBatteryServices",
		"ClearRecentApps",
		"EnablePowerSaveMode",
		"DisablePowerSaveMode",
		"DisableAutoBrightness",
		"EnableAutoBrightness",
		"SetDisplaySettings",
		"EnableBluetooth",
		"EnableHapticFeedback",
		"EnableWiFiScanning",
		"EnableLocationService",
		"DisableLocationService",
		"DisableWiFiScanning",
		"DisableHapticFeedback",
		"DisableBluetooth",
		"GetGuidesList",
		"eSup_SmartHelp_ViewVideo_Click",
		"UninstallSelectedApps"
	};
	
	/**
	 * Removes every key in the "RATINGS" file, including all the flags and counters above, and
	 * commits synchronously; errors are only printed.
	 */
	public static void resetSharedPreferences(Context context){
		try {

			SharedPreferences ratingsPref;
			ratingsPref = context.getSharedPreferences("RATINGS", Context.MODE_PRIVATE);
			ratingsPref.edit().clear().commit();

		} catch (Exception e) {

			e.printStackTrace();

		}
	}
}
