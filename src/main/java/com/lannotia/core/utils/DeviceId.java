/*
 * Resolves Android device identifiers and caches each one in its enum constant, which acts as
 * process-wide shared state. IMEI, MEID and MAC are filled lazily by getValue, while HSN and
 * Unknown get fixed values at enum initialisation. getUniqueDeviceId takes the first usable
 * identifier in the order IMEI, MEID, HSN and prefixes it with that constant's tag, with "Not
 * Available" marking a missing value.
 */
package com.lannotia.core.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.lannotia.core.logger.ApLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public enum DeviceId {
	Unknown("unknown:", "Higgs boson"), IMEI("imei:"), MEID("meid:"), MAC("mac:"), HSN("hsn:",
			String.format("%s_%s_%s", Build.MANUFACTURER, Build.MODEL,
					Build.SERIAL));

	private String prefix = "";
	private String value = null;

	DeviceId(String prefix) {
		this.prefix = prefix;
	}

	DeviceId(String prefix, String value) {
		this.prefix = prefix;
		this.value = value;
	}

	/**
	 * Computes a value only while the cached one is null. Because setMac stores "Not Available" on
	 * failure, a failed MAC lookup stays cached and is not retried. Unknown and HSN return their
	 * constructor values.
	 */
	public String getValue(Context context) {
		if (this.value == null) {
			switch (this) {
			case MEID:
			case IMEI:
				setImeiOrMeid(context);
				break;
			case MAC:
				setMac(context);
				break;
			}
		}
		return this.value;
	}

	/**
	 * IMEI and MEID both receive the result of TelephonyUtils.getDeviceId, so resolving either one
	 * fills both.
	 */
	private static void setImeiOrMeid(Context context) {
		DeviceId.IMEI.value = TelephonyUtils.getDeviceId(context);
		DeviceId.MEID.value = TelephonyUtils.getDeviceId(context);
	}

	/**
	 * Refreshes IMEI and MEID on every call, unlike getValue. For example, if both hold "Not
	 * Available", the HSN branch returns "hsn:" followed by manufacturer_model_serial; the marker
	 * comparison ignores case.
	 */
	public static String getUniqueDeviceId(Context context) {
		setImeiOrMeid(context);

		if (DeviceId.IMEI.value != null && !DeviceId.IMEI.value.isEmpty()
				&& !DeviceId.IMEI.value.equalsIgnoreCase("Not Available"))
			return IMEI.prefix + IMEI.value;
		else if (DeviceId.MEID.value != null && !DeviceId.MEID.value.isEmpty()
				&& !DeviceId.MEID.value.equalsIgnoreCase("Not Available"))
			return MEID.prefix + MEID.value;
		else if (DeviceId.HSN.value != null && !DeviceId.HSN.value.isEmpty()
				&& !DeviceId.HSN.value.equalsIgnoreCase("Not Available"))
			return HSN.prefix + HSN.value;
		else
			return "Not Available";
	}

	/**
	 * Asks WifiManager first when the device has Wi-Fi and either runs below Android M or AppUtils
	 * reports the permission granted. Below M it then reads the eth0 address file, joining its
	 * lines and trimming. Any path that yields nothing ends with "Not Available".
	 */
	private static void setMac(Context context) {
		if (context.getPackageManager().hasSystemFeature("android.hardware.wifi")
				&& (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
				AppUtils.checkMacPermissionGranted(context))) {
			final WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			DeviceId.MAC.value = wifiInfo.getMacAddress();
			if (DeviceId.MAC.value != null && !DeviceId.MAC.value.isEmpty())
				return;
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			File macAddr = new File("/sys/class/net/eth0/address");
			if (macAddr.exists()) {
				try (BufferedReader in = new BufferedReader(
						new InputStreamReader(new FileInputStream(macAddr)))) {
					StringBuilder stringBuilder = new StringBuilder();
					String temp = null;
					while ((temp = in.readLine()) != null) {
						stringBuilder.append(temp).append("\n");
					}

					DeviceId.MAC.value = stringBuilder.toString().trim();
					if (DeviceId.MAC.value != null
							&& !DeviceId.MAC.value.isEmpty())
						return;
				} catch (Exception ex) {
					ApLog.printStackTrace(ex);
				}
			}
		}

		DeviceId.MAC.value = "Not Available";
	}

	private static void setHSN(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			if (!AppUtils.checkReadPhoneState(context))
				DeviceId.HSN.value = "Not Available";
			else {
				try {
					Method method = Build.class.getDeclaredMethod("getSerial");
					String serial = (String) method.invoke(null);
					DeviceId.HSN.value = String.format("%s_%s_%s", Build.MANUFACTURER,
							AppUtils.getDeviceModel(), serial);
				} catch (Exception ex) {
					ApLog.printStackTrace(ex);
					DeviceId.HSN.value = "Not Available";
				}
			}
		} else {
			DeviceId.HSN.value = String.format("%s_%s_%s",
					Build.MANUFACTURER, AppUtils.getDeviceModel(),
					Build.SERIAL);
		}
	}
}
