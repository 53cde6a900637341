package com.dortatix.framework.services.discovery.discoverymethods.wifidirect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;

import promise.PeerListChangedCallback;

import java.util.ArrayList;
import java.util.List;

/**
 *  A BroadcastReceiver that notifies of wifi p2p peer changes for the Wifi Direct discovery method.
 *
 *  Kept as a single static instance.
 */
@Deprecated
public class WifiDirectBroadcastReceiverLite extends BroadcastReceiver {

    public WifiP2pManager.Channel mChannel;
    public WifiP2pManager mManager;
    public List<WifiP2pDevice> peers = new ArrayList<>();
    public PeerListChangedCallback peerListChanged;

    public static WifiDirectBroadcastReceiverLite mInstance= null;

    public WifiDirectBroadcastReceiverLite(WifiP2pManager manager, WifiP2pManager.Channel channel,
                                            PeerListChangedCallback peerListChanged) {
        super();
        this.mManager = manager;
        this.mChannel = channel;
        this.peerListChanged = peerListChanged;
    }

    /**
     *  returns the instance of the singleton object
     *  @param peerListChanged object that is notified when there is a change in peers
     */
    public static WifiDirectBroadcastReceiverLite getInstance(WifiP2pManager manager,
                                                          WifiP2pManager.Channel channel,
                                                          PeerListChangedCallback peerListChanged) {
        // Only the first call's manager, channel and callback are kept. Later calls return that
        // instance and ignore their arguments.
        if(mInstance == null) {
            mInstance = new WifiDirectBroadcastReceiverLite(manager, channel, peerListChanged);
        }
        return mInstance;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // This matches WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION. A null action compares false,
        // and every other action is ignored.
        if ("android.net.wifi.p2p.PEERS_CHANGED".equals(action)) {

            // Request available peers from the wifi p2p manager. This is an
            // asynchronous call and the calling activity is notified with a
            // callback on PeerListListener.onPeersAvailable()
            WifiP2pManager.PeerListListener peerListListener = new WifiP2pManager.PeerListListener() {
                @Override
                public void onPeersAvailable(WifiP2pDeviceList wifiP2pDeviceList) {
                    // The same list object is cleared and refilled on every update, so the
                    // callback gets a reference whose contents change with the next peer update,
                    // not a snapshot.
                    peers.clear();
                    peers.addAll(wifiP2pDeviceList.getDeviceList());
                    peerListChanged.onPeersChanged(peers);
                }
            };
            mManager.requestPeers(mChannel, peerListListener);
        }
    }
}
