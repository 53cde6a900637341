package com.dortatix.framework.services.device.helpers.storage;

import android.content.Context;

/** The device's storage, as DeviceUtilites holds it. */
public class StorageInfo {

    private final Context mContext;

    public StorageInfo(Context context) {
        mContext = context;
    }
}
