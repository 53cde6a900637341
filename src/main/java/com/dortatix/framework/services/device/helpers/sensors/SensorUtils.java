package com.dortatix.framework.services.device.helpers.sensors;

import android.content.Context;

/** The device's sensors, as DeviceUtilites holds them. */
public class SensorUtils {

    private final Context mContext;

    public SensorUtils(Context context) {
        mContext = context;
    }
}
