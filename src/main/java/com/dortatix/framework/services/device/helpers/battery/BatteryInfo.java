package com.dortatix.framework.services.device.helpers.battery;

import android.content.Context;

/**
 * The device's battery, as DeviceUtilites holds it: the context and, per BatteryUsage, the
 * charge level it was taken at.
 */
public class BatteryInfo {

    private final Context mContext;

    public BatteryInfo(Context context) {
        mContext = context;
    }

    /** Battery use measured from a starting charge level. */
    public class BatteryUsage {

        private final int mStartLevel;

        public BatteryUsage(int startLevel) {
            mStartLevel = startLevel;
        }
    }
}
