package com.dortatix.diagnostics.Connectivity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.dortatix.diagnostics.GenericTestActivity;
import com.dortatix.diagnostics.R;

/**
 * Passes when the device has a mobile data network with internet access. Without a telephony
 * radio the test is CANCELED.
 */
public class DataConnectivityTest extends GenericTestActivity {
    @Override
    protected int titleRes() { return R.string.data_connectivity_header; }

    @Override
    protected int instructionsRes() { return R.string.data_connectivity_instructions; }

    @Override
    protected String iconName() { return "iconconnectivity.svg"; }

    @Override
    protected int defaultTimeout() { return 10; }

    @Override
    protected void startTest() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null || !getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            cancelTest("Hardware isn't available");
            return;
        }
        boolean hasData = false;
        for (Network network : connectivity.getAllNetworks()) {
            NetworkCapabilities caps = connectivity.getNetworkCapabilities(network);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                hasData = true;
            }
        }
        TestDone(hasData, false);
    }
}
