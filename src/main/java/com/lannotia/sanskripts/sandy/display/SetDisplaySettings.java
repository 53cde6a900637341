/*
 * Applies the requested brightness and timeout and, when asked, turns off an enabled live
 * wallpaper, recording a success flag for each setting in Out. Each step runs regardless of
 * earlier failures. The method returns 200 in every case, so callers must read the flags. Debug
 * mode sets the three flags at random without touching the device.
 */
package com.lannotia.sanskripts.sandy.display;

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
        if (context.isDebugEnabled()) {
            output.isLiveWallpaperChanged = context.getMath().getRandomBool();
            output.isScreenBrightnessSet = context.getMath().getRandomBool();
            output.isScreenTimeoutSet = context.getMath().getRandomBool();

        } else {
            IDisplaySettings display = context.getDiagnostics().getDisplaySettings();
            com.lannotia.sandy.sandbag.SResultValue rslt = display.setScreenBrightness(new Double(input.screenBrightness));
            // Only a status of 200 counts as success; any other status leaves the flag false.
            if (rslt.status == 200) {
                output.isScreenBrightnessSet = true;
            }
            rslt = display.setScreenTimeout(new Double(input.screenTimeout));
            if (rslt.status == 200) {
                output.isScreenTimeoutSet = true;
            }
            if (input.changeLiveWallpaper) {
                // The wallpaper is only ever disabled here. A request made while it is already off
                // leaves isLiveWallpaperChanged false.
                if (context.getDiagnostics().getDisplaySettings().isLiveWallpaperEnabled().value) {
                    rslt = display.disableLiveWallpaper();
                    if (rslt.status == 200) {
                        output.isLiveWallpaperChanged = true;
                    }
                } else {
                    output.isLiveWallpaperChanged = false;
                }
            } else {
                output.isLiveWallpaperChanged = false;
            }
        }
       return 200;
    }


}
