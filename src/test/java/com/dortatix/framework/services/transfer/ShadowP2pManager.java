package com.dortatix.framework.services.transfer;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pServiceInfo;
import android.net.wifi.p2p.nsd.WifiP2pServiceRequest;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Wi-Fi Direct of the test device: the local service and discovery calls Robolectric's shadow
 * lacks succeed, and a test can play the peers in range and one that advertises a DNS-SD record.
 */
@Implements(WifiP2pManager.class)
public class ShadowP2pManager extends ShadowWifiP2pManager {

    static WifiP2pManager.DnsSdTxtRecordListener txtListener;
    static WifiP2pManager.DnsSdServiceResponseListener serviceListener;
    static WifiP2pServiceInfo localService;
    private static final ArrayList<WifiP2pDevice> peers = new ArrayList<>();

    private static void succeed(final WifiP2pManager.ActionListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onSuccess);
        }
    }

    /** Whether DNS-SD records are being listened for. */
    public static boolean listening() {
        return txtListener != null;
    }

    /** The peers in range change: the peer-list broadcast goes out. */
    public static void peersAre(Context context, WifiP2pDevice... devices) {
        synchronized (peers) {
            peers.clear();
            peers.addAll(Arrays.asList(devices));
        }
        context.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
    }

    /** A peer advertises a DNS-SD service with its TXT record. */
    public static void peerAdvertises(WifiP2pDevice peer, String instance, Map<String, String> record) {
        if (serviceListener != null) {
            serviceListener.onDnsSdServiceAvailable(instance, "_presence._tcp.local.", peer);
        }
        if (txtListener != null) {
            txtListener.onDnsSdTxtRecordAvailable(instance + "._presence._tcp.local.", record, peer);
        }
    }

    @Implementation
    protected void addLocalService(WifiP2pManager.Channel channel, WifiP2pServiceInfo info, WifiP2pManager.ActionListener listener) {
        localService = info;
        succeed(listener);
    }

    @Implementation
    protected void removeLocalService(WifiP2pManager.Channel channel, WifiP2pServiceInfo info, WifiP2pManager.ActionListener listener) {
        localService = null;
        succeed(listener);
    }

    @Implementation
    protected void clearLocalServices(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        localService = null;
        succeed(listener);
    }

    @Implementation
    protected void setDnsSdResponseListeners(WifiP2pManager.Channel channel, WifiP2pManager.DnsSdServiceResponseListener services,
                                             WifiP2pManager.DnsSdTxtRecordListener records) {
        serviceListener = services;
        txtListener = records;
    }

    @Implementation
    protected void setServiceResponseListener(WifiP2pManager.Channel channel, WifiP2pManager.ServiceResponseListener listener) {
    }

    @Implementation
    protected void addServiceRequest(WifiP2pManager.Channel channel, WifiP2pServiceRequest request, WifiP2pManager.ActionListener listener) {
        succeed(listener);
    }

    @Implementation
    protected void removeServiceRequest(WifiP2pManager.Channel channel, WifiP2pServiceRequest request, WifiP2pManager.ActionListener listener) {
        succeed(listener);
    }

    @Implementation
    protected void clearServiceRequests(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        succeed(listener);
    }

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        succeed(listener);
    }

    @Implementation
    protected void stopPeerDiscovery(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        succeed(listener);
    }

    @Implementation
    protected void discoverServices(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        succeed(listener);
    }

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel channel, WifiP2pManager.PeerListListener listener) {
        final WifiP2pDeviceList list;
        synchronized (peers) {
            list = ReflectionHelpers.callConstructor(WifiP2pDeviceList.class,
                    ReflectionHelpers.ClassParameter.from(ArrayList.class, new ArrayList<>(peers)));
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onPeersAvailable(list));
    }
}
