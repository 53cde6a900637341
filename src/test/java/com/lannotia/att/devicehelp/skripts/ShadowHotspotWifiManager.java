package com.lannotia.att.devicehelp.skripts;

import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowWifiManager;

/** The device's hotspot state, which Robolectric's WifiManager does not hold. */
@Implements(WifiManager.class)
public class ShadowHotspotWifiManager extends ShadowWifiManager {

    /** WifiManager.WIFI_AP_STATE_*: 11 disabled, 13 enabled. */
    static int apState = 11;

    @Implementation
    protected int getWifiApState() {
        return apState;
    }

    @Resetter
    public static void reset() {
        apState = 11;
    }
}
