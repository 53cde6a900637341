package com.dortatix.framework.services.device.helpers.connectivity;

import android.content.Context;

/** The device's connectivity settings, as DeviceUtilites holds them. */
public class ConnectivitySettings {

    private final Context mContext;

    public ConnectivitySettings(Context context) {
        mContext = context;
    }
}
