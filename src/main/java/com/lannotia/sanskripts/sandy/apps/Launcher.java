/*
 * Launches a screen chosen by a numeric id, dispatching to the diagnostics application, network or
 * battery service and returning the status that service reports. The id is mapped with
 * LaunchId.valueOf, and each case calls exactly one launch method. Only the AppInfo case forwards
 * the input's key/value arguments. In debug mode nothing is launched and 200 is returned.
 */
package com.lannotia.sanskripts.sandy.apps;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.KeyValuePair;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.diag.LaunchId;

public class Launcher {
    public class Out
    {

    }

    public class In
    {
        /**
         * This is mapped through LaunchId.valueOf in run to select which launch method is called.
         */
        public int id;  // TODO: Can this be done with an enum rather than an int?
        /**
         * These extra key/value arguments are read only by the AppInfo launch.
         */
        public DataArray<KeyValuePair> args = new DataArray<KeyValuePair>();
    }

    public int run(IRuntimeContext context, In input, Out output)
    {
        int status = 200;

        if (context.isDebugEnabled())
            status = 200;
        else
        {
            // Starting from a fresh SResultValue means an id that falls to the default branch
            // returns the status that a new SResultValue holds.
            SResultValue result = new SResultValue();
            switch(LaunchId.valueOf(input.id)) {
                case AppInfo:
                    result = context.getDiagnostics().getApplication().launchAppInfo(input.args);
                    break;

                case AirplaneMode:
                    result = context.getDiagnostics().getNetwork().launchAirplaneMode();
                    break;

                // Location service launches go through the battery diagnostics rather than the
                // network service.
                case LocationService:
                    result = context.getDiagnostics().getBattery().launchLocationService();
                    break;

                case MobileData:
                    result = context.getDiagnostics().getNetwork().launchMobileData();
                    break;

                case DataRoaming:
                    result = context.getDiagnostics().getNetwork().launchDataRoaming();
                    break;

                case ApnSettings:
                    result = context.getDiagnostics().getNetwork().launchApnSettings();
                    break;

                case WiFiSettings:
                    result = context.getDiagnostics().getNetwork().launchWiFiSettings();
                    break;

                case HotspotSettings:
                    result = context.getDiagnostics().getNetwork().launchHotspotSettings();
                    break;

                default:
                    break;
            }

            // Every case reports through the same result variable, so the return code is that
            // single launch call's status.
            status = result.status;
            //TODO: Handle exceptions
        }

        return status;
    }
}
