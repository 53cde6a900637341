/*
 * Receives Wi-Fi P2P system broadcasts and forwards them to the shared WiFiDirect object. A P2P
 * state change updates its enabled flag. A connection change updates its network-ready flag and
 * asks it for connection info. The other handled actions leave WiFiDirect untouched.
 */
package com.dortatix.framework.services.transfer.P2PWiFiDirect;

import logging.LogFormatter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

public class WiFiDirectBroadcastReceiver extends BroadcastReceiver {
    private final WifiP2pManager manager;
    private final WiFiDirect wifiDirect;

    public WiFiDirectBroadcastReceiver(WifiP2pManager manager, WiFiDirect wifiDirect) {
        super();
        this.manager = manager;
        this.wifiDirect = wifiDirect;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            // Check to see if Wi-Fi is enabled and notify appropriate activity
            int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
            WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
            // A missing state extra defaults to -1, which is not WIFI_P2P_STATE_ENABLED, so it
            // counts as disabled.
            wifiDirect.setEnabled(state == WifiP2pManager.WIFI_P2P_STATE_ENABLED);
        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            Log.d("mce", LogFormatter.format("WIFI_P2P_CONNECTION_CHANGED_ACTION"));
            // With no manager the broadcast is dropped here, so neither the ready flag update nor
            // the connection info request happens.
            if (manager == null) {
                return;
            }
            NetworkInfo networkInfo = intent
                    .getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
            // Only CONNECTED and DISCONNECTED change the ready flag; any other state, such as
            // CONNECTING, leaves it as it was. Connection info is still requested below on every
            // connection change that gets this far.
            if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                wifiDirect.setNetworkReady(true);
            } else if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
                wifiDirect.setNetworkReady(false);
            }
            wifiDirect.requestConnectionInfo(null);
            // Respond to new connection or disconnections
        } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
            WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
            device.toString();
            // Respond to this device's wifi state changing
        } else if (WifiP2pManager.EXTRA_WIFI_P2P_INFO.equals(action)) {
            WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
            device.toString();
        }

    }
}
