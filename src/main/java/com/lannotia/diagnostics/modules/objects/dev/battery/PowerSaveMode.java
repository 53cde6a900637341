/*
 * Reads and sets the device battery-saver state for a diagnostics node, exchanging a single UINT_8
 * flag in both directions. Reading goes through checkBatterySaverOn, which prefers the standard
 * global settings when they exist and otherwise tries manufacturer-specific sources before falling
 * back to low_power. Writing needs the secure-settings check and API 21 or later. Depending on
 * which settings exist and on Build.MANUFACTURER, it then writes global settings, calls a settings
 * class by reflection, or writes a system setting and sends a broadcast.
 */
package com.lannotia.diagnostics.modules.objects.dev.battery;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.lannotia.core.interfaces.Reflection;
import com.lannotia.core.utils.AppUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.GetSetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.tools.IToolService;

public class PowerSaveMode extends GetSetDMObject {
	/**
	 * Settings-app class located by reflection on the first manufacturer branch; the status key
	 * and broadcast action below serve the second branch.
	 */
	private static final String SAM_POWER_SAVING_CLASS_NAME = "com.samsung.android.settings.powersaving.PSMUtils";
	private static final String HW_POWER_SAVER_MODE_STATUS = "SmartModeStatus";
	private static final String POWER_MODE_CHANGE_BROADCAST_NAME = "huawei.intent.action.POWER_MODE_CHANGED_ACTION";

	public PowerSaveMode(IToolService aToolsService, Node aNode) {
		super(aToolsService, aNode);
	}

	@Override
	protected DataRecord getDetail(short seqNo, CommandResult.ICommandCallback callback)
			throws Exception {

		// Stays null when checkBatterySaverOn or record building throws, because the exception is
		// printed and swallowed.
		DataRecord powerSaveData = null;
		try {
			boolean enabled;

			if (checkBatterySaverOn()) {
				enabled = true;
			} else {
				enabled = false;
			}
			UINT_8 callData = new UINT_8(enabled);
			powerSaveData = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.Binary);
			powerSaveData.setData(UINT_8.class, callData);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return powerSaveData;
	}

	@Override
	protected void setDetail(short seqNo, CommandResult.ICommandCallback callback,
			DataRecord dataRecord) throws Exception {

		// setting Battery saver mode
		if (AppUtils.checkSecureSettings(mContext)) {
			try {
				UINT_8 powerSaveMode = dataRecord.getData(UINT_8.class);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

					// The presence of battery_saver_mode_value selects the standard path, and bsmv
					// is the stored threshold that the current charge percentage is compared
					// against.
					if (isValidSettingMode("battery_saver_mode_value")) {
						int bsmv = Settings.Global
								.getInt(mContext.getContentResolver(),
										"battery_saver_mode_value",
										-1);

						Intent batteryStatus = mContext
								.registerReceiver(
										null,
										new IntentFilter(
												Intent.ACTION_BATTERY_CHANGED));
						int level = batteryStatus.getIntExtra(
								BatteryManager.EXTRA_LEVEL, 0);
						int scale = batteryStatus.getIntExtra(
								BatteryManager.EXTRA_SCALE, 0);
						int percentage = 0;

						// A zero scale leaves percentage at 0 and avoids dividing by zero. For
						// example, level 15 of 100 gives 15, and with a threshold of 20 low_power
						// is written too.
						if (scale > 0)
							percentage = (level * 100) / scale;

						if (percentage <= bsmv) {
							Settings.Global.putInt(mContext.getContentResolver(), "low_power",
									powerSaveMode.getData().intValue());
						}

						// battery_saver_mode is written on every request in this branch, whatever
						// the charge level.
						Settings.Global.putInt(mContext.getContentResolver(),
								"battery_saver_mode",
								powerSaveMode.getData().intValue());
					} else {

						if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
							Class<?> psmClass = Reflection.getClassFromAppPackageName(mContext,
									"com.android.settings", SAM_POWER_SAVING_CLASS_NAME);
							Object object = Reflection.call(psmClass, null,

									"setPowerSavingMode", new Class[] {
											Context.class, int.class },
									new Object[] { mContext,
											powerSaveMode.getData() });
							// An ExceptionResult from the reflective call triggers the fallback of
							// writing low_power directly.
							if (object instanceof Reflection.ExceptionResult) {
								Settings.Global.putInt(mContext.getContentResolver(), "low_power",
										powerSaveMode.getData().intValue());
							}

						} else if (Build.MANUFACTURER
								.equalsIgnoreCase("Huawei")
								|| Build.MANUFACTURER
										.equalsIgnoreCase("XXX Platform")) {
							// For Huawei devices
							int powersaveModeForHuawei = 4;
							int extraState = 1;

							// A request of 1 stores 4 in the system setting and broadcasts state
							// 1. Any other value stores 1 and broadcasts state 2. The setting is
							// written for user 0 before the broadcast is sent.
							if (powerSaveMode.getData().intValue() == 1) {
								powersaveModeForHuawei = 4;
							} else {
								powersaveModeForHuawei = 1;
							}

							if (powerSaveMode.getData().intValue() == 1) {
								extraState = 1;
							} else {
								extraState = 2;
							}

							Settings.System.putIntForUser(
									mContext.getContentResolver(),
									HW_POWER_SAVER_MODE_STATUS,
									powersaveModeForHuawei, 0);

							Intent signalIntent = new Intent(
									POWER_MODE_CHANGE_BROADCAST_NAME);
							signalIntent.putExtra("state", extraState);
							mContext.sendBroadcast(signalIntent);

						} else {
							Settings.Global.putInt(mContext.getContentResolver(), "low_power",
									powerSaveMode.getData().intValue());
						}
					}

					// Completion is sent after whichever branch ran; below API 21 nothing is
					// written and the request completes as NOT_SUPPORTED.
					callback.onCommandCompleted(seqNo,
							CommandResult.createCompleted(null));

				} else {
					callback.onCommandCompleted(seqNo, CommandResult.NOT_SUPPORTED);
				}

			} catch (Exception exception) {
				Log.e("AP TEST: ", "Ex: " + exception.getMessage());
				// The exception is logged and rethrown, so in that case this method sends no
				// completion.
				throw exception;
			}

		} else {
			callback.onCommandCompleted(seqNo, CommandResult.NOT_SUPPORTED);
		}
	}

	public boolean checkBatterySaverOn() {
		boolean status = false;

		// Below API 17 the method returns false without reading anything.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

			int psm;

			if (isValidSettingMode("battery_saver_mode_value")) {
				psm = Settings.Global.getInt(mContext.getContentResolver(),
						"battery_saver_mode", -1);

				// On API 26 and later, low_power alone decides. Earlier, the larger of the two
				// values wins, so battery_saver_mode 0 with low_power 1 reads as on. If low_power
				// is absent, battery_saver_mode stands alone.
				if (isValidSettingMode("low_power")) {
					int lowPSM = Settings.Global.getInt(mContext.getContentResolver(), "low_power", -1);

					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						psm = lowPSM;
					} else {
						psm = Math.max(psm, lowPSM);
					}
				}

			} else {
				if (android.os.Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
					// Samsung devices power saving mode

					Class<?> psmClass = Reflection.getClassFromAppPackageName(mContext, "com.android.settings",
							SAM_POWER_SAVING_CLASS_NAME);
					Object powerSavingModeObject = Reflection.call(psmClass, null, "getCurrentPowerSavingMode",
							new Class[] { Context.class }, new Object[] { mContext });
					// Any result that is not an Integer skips this early return and falls through
					// to reading low_power.
					if (powerSavingModeObject instanceof Integer) {
						psm = ((int) powerSavingModeObject);

						if (psm > 0) {
							status = true;
						} else {
							status = false;
						}
						return status;
					}

				} else if (android.os.Build.MANUFACTURER
						.equalsIgnoreCase("Huawei")
						|| android.os.Build.MANUFACTURER
								.equalsIgnoreCase("XXX Platform")) {
					// Power saver Settings for Huawei
					int powerSaverMode = Settings.System.getIntForUser(
							mContext.getContentResolver(),
							HW_POWER_SAVER_MODE_STATUS, -1, 0);
					// A value of -1 means the setting is absent, and the check falls through to
					// low_power. Values above 1 count as on, so the 4 written by setDetail reads
					// as on and 1 reads as off.
					if (powerSaverMode != -1) {
						if (powerSaverMode > 1) {
							status = true;
						} else {
							status = false;
						}
						return status;
					}
				}
				psm = Settings.Global.getInt(mContext.getContentResolver(), "low_power", -1);
			}

			// A missing setting reads as -1 and zero means off, so only positive values turn the
			// saver on.
			if (psm > 0) {
				status = true;
			} else {
				status = false;
			}
		} else {
			// Global settings are not available below API 17
			status = false;
		}

		return status;
	}

	/* Returns true if the global setting exists */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private boolean isValidSettingMode(String settingKey) {
		// getString tests for existence without parsing, whatever type the stored value has.
		return Settings.Global.getString(mContext.getContentResolver(), settingKey) != null;
	}
}
