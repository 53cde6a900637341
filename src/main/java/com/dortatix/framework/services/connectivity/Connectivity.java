package com.dortatix.framework.services.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.dortatix.framework.services.Service;

import promise.Promise;

/** The device's network state. */
public class Connectivity extends Service {

    @Override
    public void setServiceName() {
        mServiceName = "connectivity";
    }

    @Override
    public void setServiceMethodsMap() {
    }

    /** Whether there is a connected active network. */
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Resolves with whether Wi-Fi is on. */
    public Promise getWifiState() {
        WifiManager manager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return Promise.resolved(manager != null && manager.isWifiEnabled());
    }
}
