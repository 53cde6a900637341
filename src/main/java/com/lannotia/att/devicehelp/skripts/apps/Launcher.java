/*
 * Opens one settings or info screen chosen by a numeric id. The id is mapped through
 * LaunchId.valueOf and sent to the application, network or battery diagnostics. Debug mode
 * launches nothing, and the method returns 200 in every case.
 */
package com.lannotia.att.devicehelp.skripts.apps;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.KeyValuePair;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.diag.LaunchId;

public class Launcher
{
	public int run(IRuntimeContext context, In input, Out output)
	{
		if (!context.isDebugEnabled())
		{
			SResultValue result = new SResultValue();
			// A LaunchId with no matching case here falls through the switch and launches nothing.
			switch (LaunchId.valueOf(input.id))
			{
				case AppInfo:
					context.getDiagnostics().getApplication().launchAppInfo(input.args);
					break;

				case AirplaneMode:
					context.getDiagnostics().getNetwork().launchAirplaneMode();
					break;
					
				case LocationService:
					context.getDiagnostics().getBattery().launchLocationService();
					break;

				case MobileData:
					context.getDiagnostics().getNetwork().launchMobileData();
					break;
					
				case DataRoaming:
					context.getDiagnostics().getNetwork().launchDataRoaming();
					break;
					
				case ApnSettings:
					context.getDiagnostics().getNetwork().launchApnSettings();
					break;
					
				case WiFiSettings:
					context.getDiagnostics().getNetwork().launchWiFiSettings();
					break;
					
				case HotspotSettings:
					context.getDiagnostics().getNetwork().launchHotspotSettings();
					break;
			}
		}

		return 200;
	}

	public class In
	{
		/**
		 * Numeric launch id, turned into a LaunchId by valueOf in run.
		 */
		public int id;
		/**
		 * Key/value arguments, passed on only for the AppInfo launch.
		 */
		public DataArray<KeyValuePair> args = new DataArray<KeyValuePair>();
	}

	public class Out
	{

	}
}
