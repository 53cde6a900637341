/*
 * Sets screen brightness and screen timeout and can turn live wallpaper off, reporting a success
 * flag for each step in Out. In debug mode the three flags get random booleans instead and nothing
 * is changed. Otherwise a display call that returns status 200 sets its flag.
 */
package com.lannotia.att.devicehelp.skripts.battery;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.diag.IDisplaySettings;

public class SetDisplaySettings {
	
    public class In {
        public int screenBrightness = 0;
        public int screenTimeout = 0;
        public boolean changeLiveWallpaper = false;
    }

	public class Out {
	    public boolean isScreenBrightnessSet = false;
        public boolean isScreenTimeoutSet = false;
        public boolean isLiveWallpaperChanged = false;
	}
	
	public int run(IRuntimeContext context, In input, Out output) {
		int returnStatus = 200;
		
		if(context.isDebugEnabled()) {
			output.isLiveWallpaperChanged = context.getMath().getRandomBool();			
			output.isScreenBrightnessSet = context.getMath().getRandomBool();
			output.isScreenTimeoutSet = context.getMath().getRandomBool();
		}
		else {
			IDisplaySettings display = context.getDiagnostics().getDisplaySettings();
			SResultValue rslt = display.setScreenBrightness(new Double(input.screenBrightness));
			if (rslt.status == 200)
			{
			    output.isScreenBrightnessSet = true; 
			}
			
			rslt = display.setScreenTimeout(new Double(input.screenTimeout));
			if (rslt.status == 200)
			{
			    output.isScreenTimeoutSet = true; 
			}
			
			// changeLiveWallpaper only ever disables. If live wallpaper is already off, or the
			// flag is false, isLiveWallpaperChanged stays false and rslt still holds the timeout
			// result.
			if (input.changeLiveWallpaper)
			{
				if (context.getDiagnostics().getDisplaySettings().isLiveWallpaperEnabled().value.booleanValue() == true)
				{
					rslt = display.disableLiveWallpaper();
					if (rslt.status == 200)
					{
						output.isLiveWallpaperChanged = true;
					}
				}
				else
				{
					output.isLiveWallpaperChanged = false;
				}
			}
			else
			{					
				output.isLiveWallpaperChanged = false;
			}
			
			// The result reflects only the last operation performed
			returnStatus = rslt.status == 200 ? 200 : 
			                                    420;
		}

		// This is 420 when the last display call made failed: the wallpaper disable if it ran,
		// otherwise the timeout call. A failed brightness call alone still gives 200.
		return returnStatus;
	}
}
