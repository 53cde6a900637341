package com.dortatix.framework.services.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dortatix.framework.services.Service;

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
}
