/*
 * Reports screen brightness, screen timeout, the selectable values for each, and whether a live
 * wallpaper is enabled. Debug mode fills Out with random values instead of querying the device.
 * Otherwise each value comes from the display settings, except the timeout values, which
 * getScreenTimeoutValues picks. The run always returns 200.
 */
package com.lannotia.att.devicehelp.skripts.battery;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.IApplication;
import com.lannotia.sandy.sandbag.diag.IDisplaySettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class GetDisplaySettings {

	public class In {

	}

	public class Out {

		public int screenBrightness = 0;

		public int screenTimeout = 0;

		public boolean isLiveWallpaperEnabled = false;

		public DataArray<Double> screenBrightnessRange = new DataArray<Double>();

		public DataArray<Double> screenTimeoutRange = new DataArray<Double>();

	}

	public int run(IRuntimeContext ctx, In in, Out out) {
		if (true == ctx.isDebugEnabled()) {
			// Debug values are a brightness from 0 to 9 with a range of 1.0 to 10.0, a timeout
			// from 0 to 14 with a range of 1.0 to 15.0, and a live wallpaper about half the time.
			Random r = new Random ();

			out.isLiveWallpaperEnabled = r.nextDouble() > 0.5;
			ArrayList<Double> screenBrightnessRangeList = new ArrayList<>(Arrays.asList(1.0, 10.0));
			ArrayList<Double> screenTimeoutRangeList = new ArrayList<>(Arrays.asList(1.0, 15.0));

			out.screenBrightnessRange = new DataArray<>(screenBrightnessRangeList);
			out.screenBrightness = r.nextInt(10);

			out.screenTimeoutRange = new DataArray<>(screenTimeoutRangeList);
			out.screenTimeout = r.nextInt(15);
		} else {
			IDisplaySettings displaySettings = ctx.getDiagnostics().getDisplaySettings();

			out.screenBrightness = displaySettings.getScreenBrightnessAsNumeric().ToInt32();
			out.screenBrightnessRange = (DataArray) displaySettings.getScreenBrightnessValuesAsNumericArray().value;

			out.screenTimeout = displaySettings.getScreenTimeoutAsNumeric().ToInt32();
			out.screenTimeoutRange = getScreenTimeoutValues(displaySettings,ctx.getDiagnostics().getApplication());

			BooleanResult liverWallpaperRslt = displaySettings.isLiveWallpaperEnabled();
			out.isLiveWallpaperEnabled = liverWallpaperRslt.value;
		}

		return 200;
	}

	private DataArray<Double> getScreenTimeoutValues(IDisplaySettings displaySettings, IApplication applicationModule) {
		// The application module's list is preferred; the display settings' numeric array takes
		// its place only when that list is null or empty.
		DataArray<Double> screenTimeoutArray = applicationModule.getScreenTimeoutValues();
		if (screenTimeoutArray == null || screenTimeoutArray.size() <= 0) {
			screenTimeoutArray = (DataArray) displaySettings.getScreenTimeoutValuesAsNumericArray().value;
		}
		return screenTimeoutArray;
	}
}
