/*
 * Exercises the display settings module: auto-rotate and power save are each read, toggled, read,
 * toggled back and read, and live wallpaper is disabled and re-enabled between two reads.
 * Brightness and timeout values and ranges are read before the last two calls write new brightness
 * and timeout values. Each call is timed from a stopwatch reset and logged, and the logger's
 * collected results become output.result.
 */
package com.lannotia.sanskripts.sandy.test;

import com.lannotia.sandy.sandbag.ILogger;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.IStopwatch;
import com.lannotia.sandy.sandbag.diag.IDisplaySettings;
import com.lannotia.sandy.sandbag.string;

public class IDisplaySettingsTest {

	public class In{
	}
	
	public class Out {
		public string result = new string();
	}
	
	public int run(IRuntimeContext context, In input, Out output){
		if(!context.isDebugEnabled()) {
			IStopwatch stopWatch = context.getStopwatch();
			ILogger logger = context.getLogger();
			IDisplaySettings display = context.getDiagnostics().getDisplaySettings();
			logger.logInfo("Testing AutoRotate........");

			stopWatch.reset();
			// Reading before the disable records the state found on entry; after the enable below,
			// auto-rotate is left enabled whatever its starting state.
			logger.instrument("AutoRotateStatus", display.isAutoRotateEnabled(), stopWatch);         
			stopWatch.reset();
			logger.instrument("DisableAutoRotate", display.disableAutoRotate(), stopWatch);         
			stopWatch.reset();
			logger.instrument("AutoRotateStatus", display.isAutoRotateEnabled(), stopWatch);         
			stopWatch.reset();
			logger.instrument("EnbaleAutoRotate", display.enableAutoRotate(), stopWatch);         
			stopWatch.reset();
			logger.instrument("AutoRotateStatus", display.isAutoRotateEnabled(), stopWatch);         
			logger.logInfo("End Testing AutoRotate........");
			stopWatch.reset();
			logger.instrument("ScreenBrightnessRange", display.getScreenBrightnessValuesAsNumericArray(), stopWatch);         
			stopWatch.reset();
			logger.instrument("ScreenBrightness", display.getScreenBrightnessAsNumeric(), stopWatch);         
			stopWatch.reset();
			logger.instrument("ScreenTimeout", display.getScreenTimeoutAsNumeric(), stopWatch);         
			stopWatch.reset();
			logger.instrument("ScreenTimeoutRange", display.getScreenTimeoutValuesAsNumericArray(), stopWatch);    
			logger.logInfo("Testing Live Wallpaper........");
			stopWatch.reset();
			logger.instrument("isLiveWallpaper", display.isLiveWallpaperEnabled(), stopWatch);
			stopWatch.reset();
			// No read sits between disable and enable, so the second isLiveWallpaper entry shows
			// only the end state that follows the enable.
			logger.instrument("DiableLiveWallpaper", display.disableLiveWallpaper(), stopWatch);
			stopWatch.reset();
			logger.instrument("EnableLiveWallpaper", display.enableLiveWallpaper(), stopWatch);
			stopWatch.reset();
			logger.instrument("isLiveWallpaper", display.isLiveWallpaperEnabled(), stopWatch);
			logger.logInfo("End Testing Live Wallpaper........");
			logger.logInfo("Testing Power Save Mode........");
			stopWatch.reset();
			logger.instrument("isPowerSaveEnabled", display.isPowerSaveEnabled(), stopWatch);
			stopWatch.reset();
			logger.instrument("EnablePowerSaveMode", display.enablePowerSaveMode(), stopWatch);
			stopWatch.reset();
			logger.instrument("isPowerSaveEnabled", display.isPowerSaveEnabled(), stopWatch);
			stopWatch.reset();
			// Power save is left disabled when this group finishes, whatever it was on entry.
			logger.instrument("disablePowerSave", display.disablePowerSaveMode(), stopWatch);
			stopWatch.reset();
			logger.instrument("isPowerSaveEnabled", display.isPowerSaveEnabled(), stopWatch);
			logger.logInfo("End Testing Power Save Mode........");
			
			stopWatch.reset();
			// These writes come after the brightness and timeout reads, so the values logged above
			// are those from before this run; the ScreenBrightness and ScreenTimeout labels are
			// reused here for the writes.
			logger.instrument("ScreenBrightness", display.setScreenBrightness(3.0), stopWatch);         
			stopWatch.reset();
			logger.instrument("ScreenTimeout", display.setScreenTimeout(1.0), stopWatch);

			
			
			output.result = logger.getInstrumentedResult();
		}
		return 200;
	}

}
