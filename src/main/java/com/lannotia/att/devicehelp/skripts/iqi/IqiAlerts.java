/*
 * Decides whether the battery and crash alerts are on, and gets the abnormal-shutdown count and
 * the last fix times. When the stored battery event (id 201) is under 24 hours old, all three
 * values come from the events with ids 201, 202 and 203. Otherwise they come from the IQI service
 * or from the runtime's alert map, and are written back as fresh events. A battery alert is kept
 * only when checkBatteryService finds one of its conditions.
 */
package com.lannotia.att.devicehelp.skripts.iqi;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.analytics.EventData;
import com.lannotia.sandy.sandbag.analytics.EventDataResult;
import com.lannotia.sandy.sandbag.analytics.EventTypes;
import com.lannotia.sandy.sandbag.diag.AppListResult;
import com.lannotia.sandy.sandbag.diag.BluetoothInfoResult;
import com.lannotia.sandy.sandbag.diag.BluetoothState;
import com.lannotia.sandy.sandbag.diag.IAudio;
import com.lannotia.sandy.sandbag.diag.IDisplaySettings;
import com.lannotia.sandy.sandbag.string;

public class IqiAlerts
{

	public class In
	{
		public boolean iQiState;
		public String crashAlertId;
		public String batteryAlertId;
		public String rebootAlertfsig;
		public String rebootAlertKey;
		public string crashfixId;
		public string batteryfixId;
	}

	public class Out
	{
		public boolean batterAlert;
		public boolean crashAlert;
		public int abnshtdwnCount;
		public long batteryfixTime;
		public long crashfixTime;
	}

	public int run(IRuntimeContext context, In in, Out out)
	{

		if (!context.isDebugEnabled())
		{
			// Each fix time is set only when its query reports status 200; otherwise it stays at
			// 0.
			if (in.crashfixId!=null)
			{
				EventDataResult iqiCfix = context.getAnalytics().queryEventData(EventTypes.FixTime, in.crashfixId);
				if (iqiCfix.status == 200)
				{
					out.crashfixTime = iqiCfix.value.time;
				}
			}
			if (in.batteryfixId!=null)
			{
				EventDataResult iqiBFix = context.getAnalytics().queryEventData(EventTypes.FixTime, in.batteryfixId);
				if (iqiBFix.status == 200)
				{
					out.batteryfixTime = iqiBFix.value.time;
				}
			}
			EventDataResult iqiAlert = context.getAnalytics().queryEventData(EventTypes.IqiAlerts, new string("201"));
			// Elapsed milliseconds divided by 1000 give seconds, compared with 1440 * 60 = 86400
			// seconds, which is 24 hours; only the 201 event's time decides this.
			if ((iqiAlert.status == 200) && ((System.currentTimeMillis() - iqiAlert.value.time) / 1000) < (1440 * 60))
			{
				if (iqiAlert.value.data == 1)
				{
					out.batterAlert = true;
				}
				if (context.getAnalytics().queryEventData(EventTypes.IqiAlerts, new string("202")).value.data == 1)
				{
					out.crashAlert = true;
				}
				out.abnshtdwnCount = (int) context.getAnalytics().queryEventData(EventTypes.IqiAlerts, new string("203")).value.data;
				if (out.batterAlert && !checkBatteryService(context))
				{
					out.batterAlert = false;
				}
			}
			else
			{
				// The battery id comes first and the crash id second, which matches the order in
				// which the GetAlerts result is read.
				String[] arr = { in.batteryAlertId, in.crashAlertId };
				// This branch queries IQI itself and first blanks both map entries, so a call
				// taking the other branch sees them as not ready and waits for the real booleans.
				if (!in.iQiState)
				{
					context.getAlertMap().put("iqi.batteryalert", "");
					context.getAlertMap().put("iqi.crashalert", "");
					boolean[] iqiAlert1 = context.getIqi().GetAlerts(arr, in.rebootAlertfsig, in.rebootAlertKey);
					out.batterAlert = iqiAlert1[0];
					out.crashAlert = iqiAlert1[1];
					context.getAlertMap().put("iqi.batteryalert", iqiAlert1[0]);
					context.getAlertMap().put("iqi.crashalert", iqiAlert1[1]);
				}
				else
				{
					Object iqibatteryData = context.getAlertMap().get("iqi.batteryalert");
					Object iqiCrashData = context.getAlertMap().get("iqi.crashalert");
					// Wait up to 15 seconds for the alert values to be filled in
					if ((iqibatteryData == null) || (iqibatteryData.toString().equalsIgnoreCase("")))
					{
						// This polls once a second for at most 15 tries; setting h to 15 ends the
						// loop once a non-empty battery value appears, and an exception stops the
						// polling at once.
						int h = 0;
						while (h < 15)
						{
							try
							{
								Thread.sleep((long) 1000);
								h = h + 1;
								iqibatteryData = context.getAlertMap().get("iqi.batteryalert");
								iqiCrashData = context.getAlertMap().get("iqi.crashalert");
								if (iqibatteryData != null && iqibatteryData.toString().length() > 0)
								{
									h = 15;
								}
							}
							catch (Exception e)
							{
								break;
							}
						}
					}

					if (iqibatteryData != null)
					{
						// Only the strings true or false, in any case, are accepted; anything
						// else, including a blank left after the wait, leaves the alert false.
						if ((iqibatteryData.toString().equalsIgnoreCase("true")) || (iqibatteryData.toString().equalsIgnoreCase("false")))

							out.batterAlert = Boolean.parseBoolean(iqibatteryData.toString());

						if ((iqiCrashData.toString().equalsIgnoreCase("true")) || (iqiCrashData.toString().equalsIgnoreCase("false")))
						{
							out.crashAlert = Boolean.parseBoolean(iqiCrashData.toString());
						}
					}
				}
				out.abnshtdwnCount = context.getIqi().ShutDownCount();
				int bAlert = 0;
				// bAlert stays 1 even when the check below clears the alert, so the stored 201
				// event keeps IQI's raw result and the cached path re-runs checkBatteryService
				// when it reads it.
				if (out.batterAlert)
				{
					if (!checkBatteryService(context))
					{
						out.batterAlert = false;
					}
					bAlert = 1;
				}
				int osAlert = 0;
				if (out.crashAlert)
				{
					osAlert = 1;
				}
				// These writes refresh the events that the 24-hour check at the top of the method
				// reads.
				updateIqiAlerts(new string("201"), bAlert, context);
				updateIqiAlerts(new string("202"), osAlert, context);
				updateIqiAlerts(new string("203"), out.abnshtdwnCount, context);
			}
		}

		return 200;
	}

	/**
	 * Any exception is swallowed, so a failed write never changes run's result.
	 */
	private void updateIqiAlerts(string iqiAlertType,
			int iqiAlertData, IRuntimeContext context)
	{
		try
		{

			EventData eventData = new EventData();
			eventData.type = EventTypes.IqiAlerts;
			eventData.id = iqiAlertType;
			eventData.data = iqiAlertData;
			eventData.time = System.currentTimeMillis();
			context.getAnalytics().traceEvent(eventData, true);
		}
		catch (Exception e)
		{

		}

	}

	/**
	 * Returns true at the first condition that holds, in this order: power saving off (only
	 * without system permissions), a foreground app, auto brightness off, or a screen timeout over
	 * 60000 ms. With system permissions it then checks for live wallpaper, haptic feedback or
	 * Wi-Fi auto scanning on. Last come Bluetooth on, turning on, connecting or connected, and
	 * location enabled. It returns false if none holds or any call throws.
	 */
	private boolean checkBatteryService(IRuntimeContext context)
	{
		try
		{
			if (!context.getInteractive().isSystemPermissionsApproved().value)
			{
				boolean powermode = context.getDiagnostics().getBattery().isPowerSaveModeEnabled().value;
				if (!powermode)
				{
					return true;
				}
			}
			AppListResult rslt = context.getDiagnostics().getApplication().getForegroundAppList(-1);
			if (rslt.value.getCount() >= 1)
			{
				return true;
			}
			IDisplaySettings displaySettings = context.getDiagnostics().getDisplaySettings();
			BooleanResult arrsltbr = displaySettings.isAutoBrightnessEnabled();
			if (!arrsltbr.value)
			{
				return true;
			}
			if (displaySettings.getScreenTimeoutAsNumeric().ToInt32() > 60000)
			{
				return true;
			}
			if (context.getInteractive().isSystemPermissionsApproved().value)
			{
				if (displaySettings.isLiveWallpaperEnabled().value)
				{
					return true;
				}
				IAudio audio = context.getDiagnostics().getAudio();
				BooleanResult hrslt = audio.isHapticFeedbackEnabled();
				if (hrslt.value)
				{
					return true;
				}
				BooleanResult wscanRslt = context.getDiagnostics().getWiFi().isAutoScanningEnabled();
				if (wscanRslt.value)
				{
					return true;
				}
			}
			BluetoothInfoResult bInfoRslt = context.getDiagnostics().getBluetooth().getBluetoothInfo();
			if (bInfoRslt.value.state == BluetoothState.Connected || bInfoRslt.value.state == BluetoothState.Connecting || bInfoRslt.value.state == BluetoothState.On || bInfoRslt.value.state == BluetoothState.TurningOn)
			{
				return true;
			}
			BooleanResult lInfoRslt = context.getDiagnostics().getLocation().isLocationServiceEnabled();
			if (lInfoRslt.value)
			{
				return true;
			}
		}
		catch (Exception e)
		{
		}
		return false;
	}
}
