/*
 * Reads screen brightness, screen timeout, their allowed value lists and the live wallpaper flag
 * into Out. Debug mode fills them with random values and fixed two-element ranges. Otherwise each
 * value comes from the diagnostics display settings, with the timeout list taken from the
 * application service when it has one. The method returns 200 in both branches, whatever the
 * underlying calls report.
 */
package com.lannotia.sanskripts.sandy.display;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.IApplication;
import com.lannotia.sandy.sandbag.diag.IDisplaySettings;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;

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

    public int run(IRuntimeContext context, In input, Out output) {

        if (context.isDebugEnabled()) {
            SecureRandom random = new SecureRandom();
            // The flag is true about half the time. nextInt draws brightness from 0 to 9 and
            // timeout from 0 to 14, against ranges of 1.0 to 10.0 and 1.0 to 15.0.
            output.isLiveWallpaperEnabled = (random.nextDouble() > .5) ? true : false;
            ArrayList<Double> screenBrightnessRangeList = new ArrayList<>(Arrays.asList(1.0, 10.0));
            ArrayList<Double> screenTimeoutRangeList = new ArrayList<>(Arrays.asList(1.0, 15.0));
            output.screenBrightnessRange = new DataArray<Double>(screenBrightnessRangeList);
            output.screenBrightness = random.nextInt(10);
            output.screenTimeoutRange = new DataArray<Double>(screenTimeoutRangeList);
            output.screenTimeout = random.nextInt(15);
        } else {
            IDisplaySettings displaySettings = context.getDiagnostics().getDisplaySettings();
            output.screenBrightness = displaySettings.getScreenBrightnessAsNumeric().ToInt32();
            output.screenBrightnessRange = (DataArray) displaySettings.getScreenBrightnessValuesAsNumericArray().value;
            output.screenTimeout = displaySettings.getScreenTimeoutAsNumeric().ToInt32();
            output.screenTimeoutRange = getScreenTimeoutValues(displaySettings, context.getDiagnostics().getApplication());
            output.isLiveWallpaperEnabled = displaySettings.isLiveWallpaperEnabled().value;
        }

       return 200;

    }

    private DataArray<Double> getScreenTimeoutValues(IDisplaySettings displaySettings, IApplication application) {
        DataArray<Double> screenTimeOutValues = application.getScreenTimeoutValues();
        // Falls back to the display settings list when the application service gives null or an
        // empty list, so a non-empty application list always wins.
        if (screenTimeOutValues == null || screenTimeOutValues.size() <= 0) {
            screenTimeOutValues = (DataArray) displaySettings.getScreenTimeoutValuesAsNumericArray().value;
        }
        return screenTimeOutValues;
    }
}
