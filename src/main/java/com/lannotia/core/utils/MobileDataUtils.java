/*
 * Reads and changes mobile data, roaming and data-limit settings through public APIs, internal
 * platform classes and reflection, trying several device-specific routes because any of them may
 * be absent. setDataEnabled logs each failed route and moves to the next, so it can return without
 * any route having worked. The data-limit methods share one pattern: load every NetworkPolicy from
 * the netpolicy service, keep the last matching mobile policy, and write the whole array back when
 * changing it. Getters report false or -1 when nothing matches.
 */
package com.lannotia.core.utils;

import android.content.Context;
import android.net.NetworkPolicy;
import android.net.NetworkPolicyManager;
import android.net.NetworkTemplate;
import android.os.Build;
import android.os.IBinder;
import android.os.ServiceManager;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.lannotia.core.logger.ApLog;
import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

public class MobileDataUtils {

	public static void setDataEnabled(Context context, boolean enabled) throws Exception {

		// ITelephony comes straight from the telephony service binder. getDeclaredMethod searches
		// only the exact runtime class of that object, not its supertypes.
		IBinder iBinder = ServiceManager.getService(Context.TELEPHONY_SERVICE);
		ITelephony iTelephony = ITelephony.Stub.asInterface(iBinder);
		Method method;
		try {
			method = iTelephony.getClass().getDeclaredMethod("setDataEnabled", boolean.class);
			method.invoke(iTelephony, enabled);
		} catch (Exception ex) {
			// Fallback for builds whose setDataEnabled takes a subscription id. The default data
			// subscription id is read from SubscriptionManager, whose method name differs from
			// Android N onward. Failures here are only logged, and the method continues.
			try {
				ApLog.printStackTrace(ex);
				method = iTelephony.getClass().getDeclaredMethod("setDataEnabled", int.class, boolean.class);

				Method datasubId;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					datasubId = (SubscriptionManager.class).getDeclaredMethod("getDefaultDataSubscriptionId");
				} else {
					datasubId = (SubscriptionManager.class).getDeclaredMethod("getDefaultDataSubId");
				}
				int subid = (Integer) datasubId.invoke(null);

				method.invoke(iTelephony, subid, enabled);
			} catch (Exception ex1) {
				ApLog.printStackTrace(ex1);
			}
		}

		setDataEnabledUserInterface(context, enabled);

		// On Alcatel devices, data_roaming0 is set to 2 for both enable and disable, and
		// getDataEnabled treats any positive value of this key as enabled. Failures here are
		// ignored without logging.
		try {
			if (Build.MANUFACTURER.equalsIgnoreCase("alcatel")) {
				Settings.Global.putInt(context.getContentResolver(), "data_roaming0", 2);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Calls every known setter and writes every known settings key in turn, each in its own try,
	 * so one failing route does not stop the rest. The Settings.Global keys get 1 for enabled and
	 * 0 for disabled, and are written only from Android 4.2, where Settings.Global exists.
	 */
	private static void setDataEnabledUserInterface(Context context, boolean enabled) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			Method m = tm.getClass().getDeclaredMethod("setStandardDataEnabled", boolean.class);
			m.invoke(tm, enabled);
		} catch (Exception ex) {
			ApLog.printStackTrace(ex);
		}

		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			Method m = tm.getClass().getDeclaredMethod("setDataEnabled", boolean.class);
			m.invoke(tm, enabled);
		} catch (Exception ex) {
			ApLog.printStackTrace(ex);
		}

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				int value = 0;
				if (enabled)
					value = 1;
				Settings.Global.putInt(context.getContentResolver(), "ATT_DOMESTIC_DATA", value);
			}
		} catch (Exception ex) {
			ApLog.printStackTrace(ex);
		}

		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			Method m = tm.getClass().getDeclaredMethod("setHomeDataEnabled", boolean.class);
			m.invoke(tm, enabled);
		} catch (Exception ex) {
			ApLog.printStackTrace(ex);
		}

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				int value = 0;
				if (enabled)
					value = 1;
				Settings.Global.putInt(context.getContentResolver(), "STANDARD_DATA_SETTING_STATE", value);
			}
		} catch (Exception ex) {
			ApLog.printStackTrace(ex);
		}

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				int value = 0;
				if (enabled)
					value = 1;
				Settings.Global.putInt(context.getContentResolver(), "standard_data_state", value);
			}
		} catch (Exception ex) {
			ApLog.printStackTrace(ex);
		}
	}

	/**
	 * From Android O the answer comes from TelephonyManager.isDataEnabled by reflection, and any
	 * failure is rethrown. Before O, isTelephonyEnabled false reads the mobile_data global setting
	 * and true asks ITelephony; only these older paths get the Alcatel re-check.
	 */
	public static boolean getDataEnabled(Context context, boolean isTelephonyEnabled) throws Exception {
		boolean value;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				Method m = TelephonyManager.class.getDeclaredMethod("isDataEnabled");
				value = (Boolean) m.invoke(tm);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		} else {
			// A missing or unreadable mobile_data setting counts as disabled.
			if (!isTelephonyEnabled) {
				try {
					value = Settings.Global.getInt(context.getContentResolver(), "mobile_data") > 0;
				} catch (Exception ex) {
					ApLog.e(ex.getMessage());
					value = false;
				}
			} else {
				IBinder iBinder = ServiceManager.getService(Context.TELEPHONY_SERVICE);
				ITelephony iTelephony = ITelephony.Stub.asInterface(iBinder);
				try {
					Method method;
					try {
						method = iTelephony.getClass().getDeclaredMethod("getDataEnabled");
						value = (Boolean) method.invoke(iTelephony);
					} catch (Exception ex) {
						ApLog.printStackTrace(ex);
						// If this overload is also absent, the NoSuchMethodException reaches the
						// outer catch and is rethrown. A failure while fetching the subscription
						// id or invoking the method gives false instead.
						method = iTelephony.getClass().getDeclaredMethod("getDataEnabled", int.class);
						try {

							Method datasubId;
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								datasubId = (SubscriptionManager.class).getDeclaredMethod("getDefaultDataSubscriptionId");
							} else {
								datasubId = (SubscriptionManager.class).getDeclaredMethod("getDefaultDataSubId");
							}
							int subid = (Integer) datasubId.invoke(null);
							value = (Boolean) method.invoke(iTelephony, subid);
						} catch (Exception ex1) {
							ApLog.printStackTrace(ex1);
							value = false;
						}
					}
				} catch (NoSuchMethodException ex) {
					ApLog.printStackTrace(ex);
					throw ex;
				}
			}

			// Only a true result is re-checked. getInt without a default throws
			// SettingNotFoundException when data_roaming0 is unset, and that exception reaches the
			// caller.
			if (value && Build.MANUFACTURER.equalsIgnoreCase("alcatel")) {
				value = (Settings.Global.getInt(context.getContentResolver(), "data_roaming0") > 0);
			}
		}

		return value;
	}

	/**
	 * Reads DATA_ROAMING from Settings.Global above Jelly Bean and from Settings.Secure otherwise.
	 * Only the value 1 counts as enabled, and a missing setting gives false.
	 */
	public static boolean isDataRoamingEnabled(Context context) {
		boolean isDataRoamingEnabled = true;
		try {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
				isDataRoamingEnabled = Settings.Global.getInt(context.getContentResolver(),
						Settings.Global.DATA_ROAMING) == 1;
			} else {
				isDataRoamingEnabled = Settings.Secure.getInt(context.getContentResolver(),
						Settings.Secure.DATA_ROAMING) == 1;
			}
		} catch (Settings.SettingNotFoundException e) {
			ApLog.printStackTrace(e);
			isDataRoamingEnabled = false;
		}
		return (isDataRoamingEnabled);
	}

	/**
	 * Returns what putInt reports, or false when the write throws, for example when the caller
	 * lacks permission to write that settings table.
	 */
	public static boolean setDataRoamingEnabled(Context context, boolean enabled) {
		boolean result = false;
		try {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
				result = Settings.Global.putInt(context.getContentResolver(),
						Settings.Global.DATA_ROAMING, enabled ? 1 : 0);
			} else {
				result = Settings.Secure.putInt(context.getContentResolver(),
						Settings.Secure.DATA_ROAMING, enabled ? 1 : 0);
			}
		} catch (Exception ex) {
			ApLog.printStackTrace(ex);
			result = false;
		}
		return result;
	}

	public static String getDataState(Context context) {
		TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		String state;
		// Any state other than the four listed constants maps to "Unknown".
		switch (tMgr.getDataState()) {
		case (TelephonyManager.DATA_CONNECTED):
			state = "Connected";
			break;
		case (TelephonyManager.DATA_CONNECTING):
			state = "Connecting";
			break;
		case (TelephonyManager.DATA_DISCONNECTED):
			state = "Disconnected";
			break;
		case (TelephonyManager.DATA_SUSPENDED):
			state = "Suspended";
			break;
		default:
			state = "Unknown";
		}
		return state;
	}

	public static boolean getVoLteStatusEnabled(Context context) {
		return true;
	}

	public static void setVoLteStatusEnabled(Context context) {
	}

	/**
	 * Uses the last policy that matches mobile and has inferred set, and reports its metered flag.
	 * With no such policy the result is false.
	 */
	public static boolean isDataLimitEnabled(Context context) {
		boolean isDataLimitEnabled = false;

		NetworkPolicyManager networkPolicy = (NetworkPolicyManager) context.getSystemService("netpolicy");
		NetworkPolicy[] networkPolicies = networkPolicy.getNetworkPolicies();

		NetworkPolicy mobileDataPolicy = null;

		for (NetworkPolicy policy : networkPolicies)
			if ((policy.template.getMatchRule() == NetworkTemplate.MATCH_MOBILE && policy.inferred == true)) {
				mobileDataPolicy = policy;
			}

		if (mobileDataPolicy != null)
			isDataLimitEnabled = mobileDataPolicy.metered;

		return isDataLimitEnabled;
	}

	public static void setDataLimitEnabled(Context context, boolean enabled) {
		NetworkPolicyManager networkPolicy = (NetworkPolicyManager) context.getSystemService("netpolicy");
		NetworkPolicy[] networkPolicies = networkPolicy.getNetworkPolicies();

		NetworkPolicy mobileDataPolicy = null;

		for (NetworkPolicy policy : networkPolicies)
			if ((policy.template.getMatchRule() == NetworkTemplate.MATCH_MOBILE && policy.inferred == true)) {
				mobileDataPolicy = policy;
			}

		// metered is changed on the object inside the array, and then the whole array is written
		// back. Nothing is written when no policy matched.
		if (mobileDataPolicy != null) {
			mobileDataPolicy.metered = enabled;
			networkPolicy.setNetworkPolicies(networkPolicies);
		}
	}

	public static long getDataLimit(Context context) {
		long dataLimit = -1;
		NetworkPolicyManager networkPolicy = (NetworkPolicyManager) context.getSystemService("netpolicy");
		NetworkPolicy[] networkPolicies = networkPolicy.getNetworkPolicies();

		NetworkPolicy mobileDataPolicy = null;

		for (NetworkPolicy policy : networkPolicies)
			if ((policy.template.getMatchRule() == NetworkTemplate.MATCH_MOBILE && policy.inferred == true)) {
				mobileDataPolicy = policy;
			}

		// -1 means no matching policy was found.
		if (mobileDataPolicy != null)
			dataLimit = mobileDataPolicy.limitBytes;

		return dataLimit;
	}

	public static long setDataLimit(Context context, long limit) {
		long dataLimit = -1;
		try {
			NetworkPolicyManager networkPolicy = (NetworkPolicyManager) context.getSystemService("netpolicy");
			NetworkPolicy[] networkPolicies = networkPolicy.getNetworkPolicies();

			NetworkPolicy mobileDataPolicy = null;

			// Unlike the three methods above, this matches any mobile policy, inferred or not.
			for (NetworkPolicy policy : networkPolicies)
				if ((policy.template.getMatchRule() == NetworkTemplate.MATCH_MOBILE)) {
					mobileDataPolicy = policy;
				}

			if (mobileDataPolicy != null) {
				mobileDataPolicy.limitBytes = limit;
				networkPolicy.setNetworkPolicies(networkPolicies);
				// Reads back the field just assigned, so the result equals limit when a policy was
				// found, and stays -1 when none was or a call threw.
				dataLimit = mobileDataPolicy.limitBytes;
			}

		} catch (Exception ex) {
			ApLog.printStackTrace(ex);
		}

		return dataLimit;
	}
}
