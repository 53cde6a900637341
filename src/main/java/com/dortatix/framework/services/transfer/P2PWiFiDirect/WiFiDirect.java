/*
 * Runs Wi-Fi Direct on Android through one shared instance that wraps WifiP2pManager. init obtains
 * the manager and channel, registers the broadcast receiver and DNS-SD listeners, and starts peer
 * discovery, so it must run before the calls that use manager and channel. One side advertises
 * with createService and createWifiGroup. The other calls connectToPeer, which starts a
 * service-discovery thread that fills the services map from DNS-SD callbacks, then a second thread
 * that waits for the named service, connects to its device, waits for networkReady and the group
 * owner address, and reports each stage through an emitter promise. Flags such as connected,
 * networkReady, groupOwnerAddress and the role flags are written by platform callbacks on the main
 * looper and by public setters, and read by those worker threads.
 */
package com.dortatix.framework.services.transfer.P2PWiFiDirect;

import logging.LogFormatter;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceInfo;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.dortatix.framework.services.device.helpers.PermissionManager;
import com.dortatix.framework.services.notification.ReceiverCompat;
import com.dortatix.frameworkhost.FrameworkHostService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import promise.Promise;
import promise.TriggerListener;

import compat.PermissionChecker;

import text.Strings;

public class WiFiDirect {
    /**
     * Null until init runs; methods that guard with a manager null check simply do nothing before
     * that, while the others throw or are caught.
     */
    private WifiP2pManager manager;
    private WifiP2pManager.Channel channel;
    /**
     * Built in initBroadcastReceiver with this instance, so the receiver can call back into it.
     */
    private WiFiDirectBroadcastReceiver receiver;
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;
    /**
     * Actions are appended in initBroadcastReceiver, which init calls only on its first run.
     */
    private final IntentFilter intentFilter = new IntentFilter();

    /**
     * Last peer list seen by peerListListener; it is replaced as a whole, never merged.
     */
    private final List<WifiP2pDevice> peers = new ArrayList();
    /**
     * Maps a DNS-SD instance name to the address of the device that offers it. The DNS-SD callback
     * on the main looper writes it and the connectToPeer thread reads it, so every access locks on
     * the map itself.
     */
    final HashMap<String, String> services = new HashMap<String, String>();
    private String serviceName = "";
    /**
     * Device address taken from services once the wanted service appears; connect() dials it and
     * peerListListener matches peers against it.
     */
    private String peerAddress = "";
    private String peerName = "";
    /**
     * These flags are shared between platform callbacks and worker threads without a lock;
     * connectToPeer resets most of them at the start of each attempt.
     */
    boolean serviceFound = false;
    boolean peerFound = false;
    boolean connected = false;
    boolean networkReady = false;
    boolean isClient = false;
    boolean isServer = false;
    boolean serviceRequested = false;

    private boolean initialized = false;
    /**
     * Loop condition of the discovery thread; set just before the thread starts and cleared by
     * stopServiceDiscoveryThread.
     */
    private boolean discoverServicesKeepRunning = false;
    /**
     * An empty string means the address is unknown; connectToPeer and getWifiDirectDetails keep
     * polling until a connection-info reply fills it.
     */
    public String groupOwnerAddress = "";
    private boolean wifiDirectEnabled;
    /**
     * Kept from the first init call and resolved by setEnabled each time the enabled state is
     * reported.
     */
    private Promise isEnabledPromise;
    private Promise networkStateListener;

    /**
     * Created lazily by getInstance; the constructor is public, so instances built directly are
     * separate from this one.
     */
    private static WiFiDirect mInstance;
    private final Context context;
    private Thread discoverServicesThread;
    private Thread connectToPeerThread;
    /**
     * Receives progress events named "connect", "serviceFound", "peerFound", "serviceRequested"
     * and "startLinkServerOverWifiDirect", plus a "timeout" rejection; clean sets it to null so
     * later callbacks emit nothing.
     */
    private Promise wifiDirectDetailsEmitter;
    /**
     * Tells a running connectToPeer thread to leave its loops; reset to false just before each new
     * thread starts.
     */
    private boolean killConnectToPeer;

    /**
     * Only the context of the first call is kept; later calls return the same instance whatever
     * context they pass.
     */
    public static WiFiDirect getInstance(final Context context) {
        if (mInstance == null) {
            mInstance = new WiFiDirect(context);
        }
        return mInstance;
    }

    public WiFiDirect(final Context context) {
        this.context = context;
    }

    /**
     * Makes one asynchronous connect attempt to peerAddress; it returns at once, and a later
     * onSuccess sets connected, which ends the retry loop in connectToPeer.
     */
    private void connect() {
        Log.e("mce", LogFormatter.format("[WifiDirect] connecting"));
        try {
            WifiP2pConfig config = new WifiP2pConfig();
            config.deviceAddress = peerAddress;
            // Push-button WPS setup, so no PIN is exchanged.
            config.wps.setup = WpsInfo.PBC;
            // The platform takes a group-owner intent from 0 to 15, where a higher value makes
            // this device more likely to become group owner.
            config.groupOwnerIntent = 4;


            if (PermissionManager.hasWifiDirectPermission(context)) {
                manager.connect(channel, config, new WifiP2pManager.ActionListener() {
                    @Override
                    public void onSuccess() {
                        Log.e("mce", LogFormatter.format("[WifiDirect] (connect) onSuccess"));
                        if (wifiDirectDetailsEmitter != null) {
                            wifiDirectDetailsEmitter.emit("connect", "success");
                        }
                        // Set only after the platform accepts the request; connectToPeer then
                        // moves on to waiting for networkReady.
                        connected = true;
                    }

                    @Override
                    public void onFailure(int reason) {
                        //reason :
                        //        BUSY             = 2;
                        //        ERROR            = 0;
                        //        P2P_UNSUPPORTED  = 1;
                        //        NO_SERVICE_REQUESTS = 3;
                        Log.e("mce", LogFormatter.format("[WifiDirect] (connect) onFailure, reason: " + reason));
                        if (wifiDirectDetailsEmitter != null) {
                            wifiDirectDetailsEmitter.emit("connect", "fail");
                        }
                    }
                });
            } else {
                Log.e("mce", LogFormatter.format("[WifiDirect] (connect) Missing relevant permission"));
            }
        } catch (Exception e) {
            // Also catches the NullPointerException thrown when manager or channel is still null
            // because init has not run.
            Log.e("mce", LogFormatter.format("[WifiDirect] (connect) Exception: " + e));
        }
    }

    /**
     * Handed to requestPeers; the platform calls it on the main looper with the current peer list.
     */
    private final WifiP2pManager.PeerListListener peerListListener = new WifiP2pManager.PeerListListener() {
        @Override
        public void onPeersAvailable(WifiP2pDeviceList peerList) {

            Log.d("mce", LogFormatter.format("[WifiDirect] onPeersAvailable"));
            final Collection<WifiP2pDevice> refreshedPeers = peerList.getDeviceList();
            // The stored list is replaced only when the returned collection differs from it;
            // otherwise peerName and peerFound keep their earlier values.
            if (!refreshedPeers.equals(peers)) {
                peers.clear();
                peers.addAll(refreshedPeers);
                for (WifiP2pDevice device : peers) {
                    Log.d("mce", LogFormatter.format("[WifiDirect] (onPeersAvailable) device found: " + device.deviceName + ":" + device.primaryDeviceType + ":" + device.secondaryDeviceType));
                    // While peerAddress is still empty, before a service has been found, no device
                    // can match here.
                    if (peerAddress.equals(device.deviceAddress)) {
                        peerName = device.deviceName;
                        peerFound = true;
                    }
                }
            }
        }
    };

    // log any permission we lack
    public void checkPermissionsStatus() {
        // Only logs the permissions that are missing; nothing is requested and no call is blocked.
        String[] permissions = {
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
        };

        for (String permission : permissions) {
            // Each permission is checked on its own, so the log lists every missing one, not just
            // the first.
            if (PermissionChecker.check(context, permission) != PackageManager.PERMISSION_GRANTED) {
                Log.d("mce", LogFormatter.format("[WifiDirect] (assertPermissions) Missing permission: ".concat(permission)));
            }
        }
    }

    /**
     * Each step sits in its own try so a failure in one, such as unregistering a receiver that
     * onActivityPaused already removed, does not skip the rest.
     */
    public void clean() {
        try {
            manager.clearServiceRequests(channel, null);
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[WifiDirect] (clean) clearServiceRequests Exception: " + e));

        }
        try {
            context.unregisterReceiver(this.receiver);
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[WifiDirect] (clean) unregisterReceiver Exception: " + e));
        }
        // The callbacks were registered on the Application, so they are removed there.
        if (activityLifecycleCallbacks != null) {
            ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
        // Cutting the emitter stops callbacks that are still pending from reporting to the old
        // caller.
        wifiDirectDetailsEmitter = null;
    }

    /**
     * Resolves with "success" or "fail" and never rejects; without permission nothing is cleared
     * and the promise is left untouched.
     */
    public void clearServiceRequests(final Promise promise) {
        Log.d("mce", LogFormatter.format("[WifiDirect] clearServiceRequests"));
        if (PermissionManager.hasWifiDirectPermission(context)) {
            // Reset before the platform call so that the discovery thread adds a fresh service
            // request on its next pass.
            serviceRequested = false;
            manager.clearServiceRequests(channel, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    if (promise != null) {
                        promise.resolve("success");
                    }
                }

                @Override
                public void onFailure(int reason) {
                    //reason :
                    //        BUSY             = 2;
                    //        ERROR            = 0;
                    //        P2P_UNSUPPORTED  = 1;
                    //        NO_SERVICE_REQUESTS = 3;
                    if (promise != null) {
                        promise.resolve("fail");
                    }
                }
            });
        }
    }

    /**
     * Starts the discovery thread, then a worker thread that waits for serviceName to show up in
     * services, connects to its device, waits for the network and the group owner address, and
     * reports each stage through the emitter. It blocks the caller only while a previous worker is
     * shutting down.
     */
    public void connectToPeer(final String serviceName, final Promise wifiDirectDetailsEmitter) {
        Log.d("mce", LogFormatter.format("[WifiDirect] (connectToPeer)"));

        // we may have a previous instance of the connectToPeerThread still running
        if (connectToPeerThread != null) {
            Log.d("mce", LogFormatter.format("[WifiDirect] (connectToPeer) connectToPeerThread exist signaling kill"));
            // The old worker checks this flag in its loops; polling once a second until it exits
            // keeps two workers from sharing the same state fields.
            killConnectToPeer = true;
            while (connectToPeerThread.isAlive()) {
                Log.d("mce", LogFormatter.format("[WifiDirect] (connectToPeer) connectToPeerThread still  alive"));
                waitABit();
            }
            Log.d("mce", LogFormatter.format("[WifiDirect] (connectToPeer) connectToPeerThread is dead"));
        }

        synchronized (services) {
            // Entries from an earlier search are dropped so that a stale address cannot count as a
            // fresh match.
            services.clear();
        }
        // Does nothing if a discovery thread is already running.
        startDiscoverServiceThread();
        // Both fields are set before the worker starts, so its first reads see the new emitter and
        // name.
        this.wifiDirectDetailsEmitter = wifiDirectDetailsEmitter;
        this.serviceName = serviceName;
        connectToPeerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // clear previously found devices
                serviceFound = false;
                peerFound = false;
                peerAddress = "";
                peerName = "";
                groupOwnerAddress = "";
                connected = false;
                isServer = false;
                isClient = false;
                // One start time is shared by every timeout below, so the later waits also count
                // the time already spent.
                long startTime = System.currentTimeMillis();

                Log.d("mce", LogFormatter.format("[WifiDirect] (connectToPeer) waiting for service"));
                // Polls the services map once a second; the DNS-SD callback fills it on another
                // thread.
                while (!serviceFound && !killConnectToPeer) {
                    synchronized (services) {
                        serviceFound = services.containsKey(serviceName);
                    }

                    if (waitABit()) {
                        // Gives the service search 25 seconds; for example, after the 26th
                        // one-second wait the emitter is rejected with "timeout" and serviceFound
                        // stays false, so nothing further runs.
                        if (System.currentTimeMillis() - startTime > (25 * 1000)) {
                            Log.e("mce", LogFormatter.format("[WifiDirect] (connectToPeer) time out"));
                            Promise emitter = WiFiDirect.this.wifiDirectDetailsEmitter;
                            if (emitter != null) {
                                emitter.reject("timeout");
                            }
                            break;
                        }
                    } else
                        break;
                }

                // Discovery stops before connecting; the join inside can block for up to one
                // 2-second discovery pass.
                stopServiceDiscoveryThread();
                waitABit();

                if (serviceFound) {
                    if (WiFiDirect.this.wifiDirectDetailsEmitter != null) {
                        WiFiDirect.this.wifiDirectDetailsEmitter.emit("serviceFound", serviceName);
                    }

                    synchronized (services) {
                        // The device address recorded for the instance name becomes the connect
                        // target.
                        peerAddress = services.get(serviceName);
                        serviceFound = true;
                    }

                    if (WiFiDirect.this.wifiDirectDetailsEmitter != null) {
                        // peerName is set only when peerListListener sees this address in a peer
                        // list, so here it may still be empty and the string then starts with ":".
                        WiFiDirect.this.wifiDirectDetailsEmitter.emit("peerFound", peerName + ":" + peerAddress);
                    }

                    // need to wait for connect
                    Log.d("mce", LogFormatter.format("[WifiDirect] (connectToPeer) waiting for connect"));
                    // Retries connect() once a second until onSuccess sets connected. The
                    // 20-second limit counts from startTime, so a service found after 15 seconds
                    // leaves about five attempts.
                    while (!connected && !killConnectToPeer) {
                        connect();


                        if (waitABit()) {
                            if (System.currentTimeMillis() - startTime > (20 * 1000)) {
                                Log.e("mce", LogFormatter.format("[WifiDirect]  (connectToPeer) time out E"));
                                Promise emitter = WiFiDirect.this.wifiDirectDetailsEmitter;
                                if (emitter != null) {
                                    emitter.reject("timeout");
                                }
                                break;
                            }
                        } else
                            break;
                    }

                    // need to wait for networkReady
                    Log.d("mce", LogFormatter.format("[WifiDirect] (connectToPeer) waiting for networkReady"));
                    // networkReady comes from setNetworkReady. This loop does not check the kill
                    // flag and ends on readiness, on a timeout measured from the same startTime,
                    // or when connected turns false.
                    while (!networkReady && connected) {
                        if (waitABit()) {
                            if (System.currentTimeMillis() - startTime > (20 * 1000)) {
                                Log.e("mce", LogFormatter.format("[WifiDirect] (connectToPeer) time out E"));
                                Promise emitter = WiFiDirect.this.wifiDirectDetailsEmitter;
                                if (emitter != null) {
                                    emitter.reject("timeout");
                                }
                                break;
                            }
                        } else
                            break;
                    }

                    // connected & networkReady
                    if (connected && networkReady) {
                        // need to wait groupOwnerAddress
                        while (groupOwnerAddress.length() == 0 && !killConnectToPeer) {
                            // Each call asks the platform again; the reply fills groupOwnerAddress
                            // asynchronously, so the loop keeps polling until that reply arrives.
                            requestConnectionInfo(null);
                            if (!waitABit()) {
                                break;
                            }
                        }
                        Log.d("mce", LogFormatter.format("[WifiDirect] (connectToPeer) got connect groupOwnerAddress :" + groupOwnerAddress));
                        // Skipped when a newer connectToPeer call has asked this thread to stop,
                        // so only the current caller is told to start the link.
                        if (WiFiDirect.this.wifiDirectDetailsEmitter != null && !killConnectToPeer) {
                            Log.d("mce", LogFormatter.format("[WifiDirect] (connectToPeer) calling startLinkServerOverWifiDirect :" + groupOwnerAddress));
                            WiFiDirect.this.wifiDirectDetailsEmitter.emit("startLinkServerOverWifiDirect", groupOwnerAddress);
                        }
                    }
                }
            }
        });
        // Reset here, after any old worker has exited, so the new worker's loops do not stop at
        // once.
        killConnectToPeer = false;
        connectToPeerThread.start();
    }

    /**
     * Removes every local service first, then registers serviceName as a DNS-SD service of type
     * "_ipp._tcp" with a one-entry TXT record. removeServices resolves on both success and
     * failure, so the new service is added either way.
     */
    public void createService(final String serviceName, final Promise promise) {
        Log.d("mce", LogFormatter.format("[WifiDirect] (createService)"));
        final Map txtMap = new HashMap();
        txtMap.put("service", "mceWirelessTransfer");
        Promise removeServices_promise = new Promise();
        removeServices_promise.onResolve(new TriggerListener() {
            @Override
            public void onTrigger(Object result) {
                Log.d("mce", LogFormatter.format("[WifiDirect] (createService) Starting " + serviceName));
                // The instance name given here is what the searching side sees as the first
                // argument of onDnsSdServiceAvailable and uses as the key in its services map.
                WifiP2pDnsSdServiceInfo info = WifiP2pDnsSdServiceInfo.newInstance(serviceName, "_ipp._tcp", txtMap);
                if (PermissionManager.hasWifiDirectPermission(context)) {
                    manager.addLocalService(channel, info, new WifiP2pManager.ActionListener() {
                        @Override
                        public void onSuccess() {
                            Log.e("mce", LogFormatter.format("[WifiDirect] (createService) Successfully added the local service."));
                            // Resolves true on success and rejects with false on failure; without
                            // permission the promise is left unsettled.
                            promise.resolve(true);
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            Log.e("mce", LogFormatter.format("[WifiDirect] (createService) Failed to create TransferLink, Error Code: " + errorCode));
                            promise.reject(false);
                        }
                    });
                } else {
                    Log.e("mce", LogFormatter.format("[WifiDirect] (createService) addLocalService missing permission"));
                }
            }
        });
        removeServices(removeServices_promise);
    }

    /**
     * Makes this device a group owner; the promise is resolved true or false and never rejected,
     * and without permission it is left unsettled.
     */
    public void createWifiGroup(final Promise promise) {
        if (PermissionManager.hasWifiDirectPermission(context)) {
            manager.createGroup(channel, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    Log.d("mce", LogFormatter.format("[WifiDirect] (createWifiGroup) onSuccess"));
                    promise.resolve(true);
                }

                @Override
                public void onFailure(int reason) {
                    Log.d("mce", LogFormatter.format("[WifiDirect] (createWifiGroup) onFailure reason: " + reason));
                    promise.resolve(false);
                }
            });
        } else {
            Log.e("mce", LogFormatter.format("[WifiDirect] (createWifiGroup) missing permission"));
        }
    }

    /**
     * Asks for the current connection info first. A null reply means there is nothing to cancel
     * and the promise resolves true; otherwise cancelConnect runs and the promise resolves with
     * its outcome.
     */
    public void disconnect(final Promise promise) {
        Promise disconnect_promise = new Promise();
        disconnect_promise.onResolve(new TriggerListener() {
            @Override
            public void onTrigger(Object result) {
                if (result != null) {
                    if (manager != null) {
                        Log.d("mce", LogFormatter.format("[WifiDirect] (disconnect)"));
                        manager.cancelConnect(channel, new WifiP2pManager.ActionListener() {
                            @Override
                            public void onSuccess() {
                                Log.d("mce", LogFormatter.format("[WifiDirect] (disconnect) onSuccess"));
                                if (promise != null)
                                    promise.resolve(true);
                            }

                            @Override
                            public void onFailure(int reason) {
                                Log.d("mce", LogFormatter.format("[WifiDirect] (disconnect) onFailure reason: " + reason));
                                if (promise != null)
                                    promise.resolve(false);
                            }
                        });
                    }
                } else {
                    Log.d("mce", LogFormatter.format("[WifiDirect] (disconnect) No Need"));
                    if (promise != null)
                        promise.resolve(true);
                }
            }
        });
        // If manager is null, requestConnectionInfo does nothing, so disconnect_promise and the
        // caller's promise are never settled.
        requestConnectionInfo(disconnect_promise);
    }

    /**
     * Polls connection info once a second on a new thread and emits the group owner address once
     * one is known.
     */
    public void getWifiDirectDetails(Promise wifiDirectDetailsEmitter) {
        this.wifiDirectDetailsEmitter = wifiDirectDetailsEmitter;
        new Thread(new Runnable() {
            @Override
            public void run() {
                groupOwnerAddress = "";
                isServer = false;
                isClient = false;
                // This loop has no time limit; it ends only when an address arrives or the sleep
                // is interrupted.
                while (groupOwnerAddress.length() == 0) {
                    requestConnectionInfo(null);
                    if (!waitABit()) {
                        break;
                    }
                }

                if (WiFiDirect.this.wifiDirectDetailsEmitter != null) {
                    WiFiDirect.this.wifiDirectDetailsEmitter.emit("startLinkServerOverWifiDirect", groupOwnerAddress);
                }
            }
        }).start();
    }

    /**
     * The first call sets up the manager, channel and receiver and keeps the promise for
     * setEnabled. Later calls skip setup and resolve the promise at once with the last reported
     * enabled state. The result is true on every path.
     */
    public boolean init(Promise enabledOnlyIsAvailablePromise) {
        if (initialized) {
            if (enabledOnlyIsAvailablePromise != null) {
                enabledOnlyIsAvailablePromise.resolve(wifiDirectEnabled);
            }
            return true;
        }

        isEnabledPromise = enabledOnlyIsAvailablePromise;

        this.manager = (WifiP2pManager) this.context.getSystemService(Context.WIFI_P2P_SERVICE);
        // The channel delivers its callbacks on the main looper, so the listeners below run on the
        // main thread while the wait loops run on worker threads.
        this.channel = this.manager.initialize(this.context, Looper.getMainLooper(), new WifiP2pManager.ChannelListener() {
            @Override
            public void onChannelDisconnected() {
                Log.d("mce", LogFormatter.format("[WifiDirect] onChannelDisconnected"));
            }
        });

        initBroadcastReceiver();

        checkPermissionsStatus();

        // Set only after setup completes, so an exception part-way through leaves the instance
        // uninitialized.
        initialized = true;
        return true;
    }

    public void initBroadcastReceiver() {
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        // A custom action next to the standard Wi-Fi P2P actions; only the receiver's handling
        // gives it meaning.
        intentFilter.addAction("wifiP2pInfo");

        receiver = new WiFiDirectBroadcastReceiver(manager, this);
        // TIRAMISU is API 33; from API 34 on, runtime-registered receivers must state whether they
        // are exported, and registration then goes through ReceiverCompat.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilter);
        } else {
            ReceiverCompat.register(context, receiver, intentFilter);
        }
        // the receiver is only registered while an activity is in the foreground
        activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            public void onActivityStarted(Activity activity) {
            }

            // Registers the receiver again when an activity resumes; a failure is only logged.
            public void onActivityResumed(Activity activity) {
                try {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
                        context.registerReceiver(receiver, intentFilter);
                    } else {
                        ReceiverCompat.register(context, receiver, intentFilter);
                    }
                } catch (Exception e) {
                    Log.e("mce", LogFormatter.format("[WifiDirect] (onActivityResumed) registerReceiver Exception: " + e));
                }
            }

            // Paired with onActivityResumed; while no activity is resumed, Wi-Fi P2P broadcasts
            // are not received.
            public void onActivityPaused(Activity activity) {
                try {
                    context.unregisterReceiver(receiver);
                } catch (Exception e) {
                    Log.e("mce", LogFormatter.format("[WifiDirect] (onActivityPaused) unregisterReceiver Exception: " + e));
                }
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        };

        // Requires FrameworkHostService.appActivity to be set before init runs; the callbacks are
        // added to its Application.
        FrameworkHostService.appActivity.getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

        Log.d("mce", LogFormatter.format("[WifiDirect] setDnsSdResponseListeners"));
        // Registers the DNS-SD listeners once; they fire for every advertised service the
        // discovery finds, not only the one being searched for.
        manager.setDnsSdResponseListeners(channel,
                new WifiP2pManager.DnsSdServiceResponseListener() {
                    @Override
                    public void onDnsSdServiceAvailable(String s, String s1, WifiP2pDevice device) {
                        Log.d("mce", LogFormatter.format(Strings.concat("[WifiDirect] (onDnsSdServiceAvailable) found service:", s)));
                        synchronized (services) {
                            // A later response for the same instance name overwrites the stored
                            // address, so the most recent device wins.
                            services.put(s, device.deviceAddress);
                        }
                        if (wifiDirectDetailsEmitter != null) {
                            // The event carries the name held in serviceName, whichever instance s
                            // was found.
                            wifiDirectDetailsEmitter.emit("serviceFound", serviceName);
                        }

                        Log.d("mce", LogFormatter.format("[WifiDirect] (onDnsSdServiceAvailable) searching for service:" + serviceName));
                        Log.d("mce", LogFormatter.format("[WifiDirect] (onDnsSdServiceAvailable) instanceName: " + s + " srcDevice: " + device.deviceName + " deviceAddress: " + device.deviceAddress));


                    }
                }, new WifiP2pManager.DnsSdTxtRecordListener() {
                    @Override
                    public void onDnsSdTxtRecordAvailable(String fullDomainName, Map<String, String> txtRecordMap, WifiP2pDevice device) {
                        Log.d("mce", LogFormatter.format("[WifiDirect] (onDnsSdTxtRecordAvailable) fullDomainName: " + fullDomainName +
                                " srcDevice: " + device.deviceName + " deviceAddress: " + device.deviceAddress + " txtRecordMap: " + txtRecordMap.toString()));
                    }
                }

        );

        manager.setServiceResponseListener(channel, new WifiP2pManager.ServiceResponseListener() {

            @Override
            public void onServiceAvailable(int protocolType, byte[] responseData, WifiP2pDevice device) {
                Log.d("mce", LogFormatter.format("[WifiDirect] (onServiceAvailable) protocolType:" + protocolType + " responseData:" + new String(responseData) + " srcDevice:" + device.deviceName + " deviceAddress:" + device.deviceAddress));
            }
        });

        //peers listeners
        if (PermissionManager.hasWifiDirectPermission(context)) {
            // Peer discovery starts once here; the results arrive through the peers-changed
            // broadcast and are fetched with requestPeers.
            manager.discoverPeers(channel, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    Log.d("mce", LogFormatter.format("[WifiDirect] discoverPeers onSuccess"));
                }

                @Override
                public void onFailure(int reason) {
                    //reason :
                    //        BUSY             = 2;
                    //        ERROR            = 0;
                    //        P2P_UNSUPPORTED  = 1;
                    Log.e("mce", LogFormatter.format("[WifiDirect] discoverPeers onFailure, reason: " + reason));
                }
            });
        } else {
            Log.e("mce", LogFormatter.format("[WifiDirect] discoverPeers missing permission"));
        }

    }

    /**
     * isServer is set only by a connection-info reply that reports a formed group, and reset on
     * every reply.
     */
    public boolean isGroupOwner() {
        return isServer;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Reads the flag set by setNetworkReady; it is not checked against the platform.
     */
    public boolean isNetworkReady() {
        Log.e("mce", LogFormatter.format("[WifiDirect] (isNetworkReady): " + networkReady));
        return networkReady;
    }

    /**
     * Removes the current group only if one exists. requestGroupInfo resolves with the group's
     * network name: a non-empty name leads to removeGroup, and an empty one resolves true at once.
     * A missing-permission rejection is passed on as reject(null).
     */
    public void removeGroup(final Promise promise) {
        Promise connectionInfo = new Promise();
        connectionInfo.onResolve(new TriggerListener() {
            @Override
            public void onTrigger(Object result) {
                // Results that are not strings are ignored, and the caller's promise is then left
                // unsettled.
                if (result instanceof String) {
                    if (((String) result).length() > 0) {
                        if (manager != null) {
                            manager.removeGroup(channel, new WifiP2pManager.ActionListener() {
                                @Override
                                public void onSuccess() {
                                    Log.d("mce", LogFormatter.format("[WifiDirect] (removeGroup) onSuccess"));
                                    if (promise != null)
                                        promise.resolve(true);
                                }

                                @Override
                                public void onFailure(int reason) {
                                    //reason :
                                    //        BUSY             = 2;
                                    //        ERROR            = 0;
                                    //        P2P_UNSUPPORTED  = 1;
                                    Log.d("mce", LogFormatter.format("[WifiDirect] (removeGroup) onFailure reason: " + reason));
                                    if (promise != null)
                                        promise.resolve(false);
                                }
                            });
                        }
                    } else {
                        Log.d("mce", LogFormatter.format("[WifiDirect] (removeGroup) No Need"));
                        if (promise != null)
                            promise.resolve(true);
                    }
                }
            }
        });
        // requestGroupInfo rejects only when permission is missing.
        connectionInfo.onReject(new TriggerListener() {
            @Override
            public void onTrigger(Object reason) {
                Log.d("mce", LogFormatter.format("[WifiDirect] (removeGroup) Promise rejected, reason: " + reason));
                if (promise != null)
                    promise.reject(null);
            }
        });

        requestGroupInfo(connectionInfo);
    }

    /**
     * Clears every local service registered on this channel. The promise always settles by
     * resolving "success" or "fail", never rejecting, and createService relies on that to go on.
     */
    public void removeServices(final Promise promise) {
        if (manager != null) {
            manager.clearLocalServices(channel, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    if (promise != null) {
                        promise.resolve("success");
                    }
                }

                @Override
                public void onFailure(int reason) {
                    if (promise != null) {
                        promise.resolve("fail");
                    }
                }
            });
        } else {
            if (promise != null) {
                promise.resolve("fail");
            }
        }
    }

    /**
     * The promise is resolved before the role flags and groupOwnerAddress are updated, so a
     * resolve handler that reads them sees the values from before this reply.
     */
    public void requestConnectionInfo(final Promise promise) {
        if (manager != null) {
            manager.requestConnectionInfo(channel, new WifiP2pManager.ConnectionInfoListener() {
                @Override
                public void onConnectionInfoAvailable(WifiP2pInfo p2pDeviceInfo) {
                    Log.d("mce", LogFormatter.format("[WifiDirect] onConnectionInfoAvailable"));
                    if (promise != null) {
                        promise.resolve(p2pDeviceInfo);
                    }
                    // The roles are cleared on every reply and set again only when the group has
                    // formed.
                    isClient = false;
                    isServer = false;
                    if (p2pDeviceInfo != null) {
                        // A reply without an owner address leaves groupOwnerAddress unchanged, so
                        // the polling loops keep waiting.
                        if (p2pDeviceInfo.groupOwnerAddress != null) {
                            groupOwnerAddress = p2pDeviceInfo.groupOwnerAddress.getHostAddress();
                            if (p2pDeviceInfo.groupFormed) {
                                // server/group owner is formed
                                isServer = p2pDeviceInfo.isGroupOwner;
                                isClient = !isServer;
                                Log.d("mce", LogFormatter.format("[WifiDirect] onConnectionInfoAvailable:isServer: " + isServer + " isClient: " + isClient));
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Resolves with the network name of a group that has an owner address, and with "" when there
     * is no group. A group without an owner or owner address leaves the promise untouched. Without
     * permission the promise is rejected, so it must not be null on that path.
     */
    public void requestGroupInfo(final Promise promise) {
        Log.d("mce", LogFormatter.format("[WifiDirect] (requestGroupInfo)"));
        if (PermissionManager.hasWifiDirectPermission(context)) {
            manager.requestGroupInfo(channel, new WifiP2pManager.GroupInfoListener() {
                @Override
                public void onGroupInfoAvailable(WifiP2pGroup group) {
                    if (group != null) {
                        if (group.getOwner() != null) {
                            if (group.getOwner().deviceAddress != null) {
                                if (promise != null)
                                    promise.resolve(group.getNetworkName());
                            }
                        }
                    } else {
                        Log.d("mce", LogFormatter.format("[WifiDirect] onGroupInfoAvailable:group:null"));
                        if (promise != null)
                            promise.resolve("");
                    }
                }
            });
        } else {
            Log.e("mce", LogFormatter.format("[WifiDirect] (requestGroupInfo) missing permission"));
            promise.reject("missingPermission");
        }
    }

    /**
     * The peer list arrives later at peerListListener on the main looper; this method returns at
     * once.
     */
    public void requestPeers() {
        if (manager != null) {
            if (PermissionManager.hasWifiDirectPermission(context)) {
                manager.requestPeers(channel, peerListListener);
            } else {
                Log.e("mce", LogFormatter.format("[WifiDirect] (requestPeers) missing permission"));
            }
            Log.d("mce", LogFormatter.format("[WifiDirect] (requestPeers) P2P peers changed"));
        }
    }

    /**
     * Stores the state for later init calls and resolves the promise kept by the first init each
     * time the state is reported.
     */
    public void setEnabled(boolean enabled) {
        wifiDirectEnabled = enabled;
        if (isEnabledPromise != null) {
            Log.d("mce", LogFormatter.format("[WifiDirect] isEnabledPromise resolve:" + wifiDirectEnabled));
            isEnabledPromise.resolve(wifiDirectEnabled);
        }
    }

    /**
     * Only a true value resolves the network-state listener; false just clears the flag that
     * connectToPeer's wait loop reads.
     */
    public void setNetworkReady(boolean isConnected) {
        Log.d("mce", LogFormatter.format("[WifiDirect] (setNetworkReady): " + isConnected));
        networkReady = isConnected;
        if (networkReady) {
            if (networkStateListener != null) {
                Log.d("mce", LogFormatter.format("[WifiDirect] (setNetworkReady) networkStateListener resolving"));
                networkStateListener.resolve(null);
            }
        }
    }

    public void setNetworkStateListener(Promise networkStateListener) {
        this.networkStateListener = networkStateListener;
    }

    /**
     * Starts at most one discovery loop: if a thread exists and is still marked to run, the call
     * returns. Each 2-second pass adds a DNS-SD service request until one succeeds, then asks the
     * platform to discover services again.
     */
    public void startDiscoverServiceThread() {
        if (discoverServicesThread != null) {
            if (discoverServicesKeepRunning) {
                Log.d("mce", LogFormatter.format("[WifiDirect] startDiscoverServiceThread already running"));
                return;
            }
        }
        Log.d("mce", LogFormatter.format("[WifiDirect] startDiscoverServiceThread"));

        discoverServicesThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Starting false makes the first pass add a service request before any
                    // discovery is run.
                    serviceRequested = false;
                    // Only passes without permission use up retries, so five of them, about 10
                    // seconds, end the loop, while passes with permission never do.
                    int retries = 5;
                    while (discoverServicesKeepRunning && (retries > 0)) {
                        if (PermissionManager.hasWifiDirectPermission(context)) {
                            if (serviceRequested) {
                                manager.discoverServices(channel, new WifiP2pManager.ActionListener() {
                                    @Override
                                    public void onSuccess() {
                                        Log.d("mce", LogFormatter.format("[WifiDirect] (startDiscoverServiceThread) onSuccess"));
                                    }

                                    @Override
                                    public void onFailure(int reason) {
                                        Log.e("mce", LogFormatter.format("[WifiDirect] (startDiscoverServiceThread) onFailure, reason: " + reason));
                                    }
                                });
                            } else {
                                Promise addServiceRequest_promise = new Promise();
                                addServiceRequest_promise.onResolve(new TriggerListener() {
                                    @Override
                                    public void onTrigger(Object result) {
                                        // Set from the platform callback, so the next pass may add
                                        // another request if the reply has not arrived within the
                                        // 2-second sleep.
                                        serviceRequested = "success".equals(result);
                                    }
                                });
                                addServiceRequest(addServiceRequest_promise);
                            }
                        } else {
                            retries--;
                            Log.e("mce", LogFormatter.format("[WifiDirect] (startDiscoverServiceThread) missing permission, remaining attempts: " + retries));
                        }
                        // Also sets how long stopServiceDiscoveryThread may block in join, up to
                        // one sleep.
                        Thread.sleep(2000);
                    }
                    Log.e("mce", LogFormatter.format("[WifiDirect] (startDiscoverServiceThread) loop finished!"));
                } catch (Exception e) {
                    Log.e("mce", LogFormatter.format("[WifiDirect] (startDiscoverServiceThread) Exception: " + e));
                }

            }
        });
        // Set before start so that the new thread's loop condition is true on its first check.
        discoverServicesKeepRunning = true;
        discoverServicesThread.start();
    }

    /**
     * newInstance() with no arguments asks for every DNS-SD service, which is why the response
     * listener sees other services too. The promise always settles by resolving "success" or
     * "fail" when it is given.
     */
    public void addServiceRequest(final Promise promise) {
        // Resetting here makes any earlier match count as not found until the next response.
        serviceFound = false;
        if (PermissionManager.hasWifiDirectPermission(context)) {
            WifiP2pDnsSdServiceRequest request = WifiP2pDnsSdServiceRequest.newInstance();
            manager.addServiceRequest(channel, request, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    Log.d("mce", LogFormatter.format("[WifiDirect] WifiP2pDnsSdServiceRequest Added a service request."));
                    if (wifiDirectDetailsEmitter != null) {
                        wifiDirectDetailsEmitter.emit("serviceRequested", Boolean.TRUE);
                    }
                    if (promise != null) {
                        promise.resolve("success");
                    }
                }

                @Override
                public void onFailure(int errorCode) {
                    Log.e("mce", LogFormatter.format("[WifiDirect] WifiP2pDnsSdServiceRequest Error adding service request, errorCode: " + errorCode));
                    if (wifiDirectDetailsEmitter != null) {
                        wifiDirectDetailsEmitter.emit("serviceRequested", Boolean.FALSE);
                    }
                    if (promise != null) {
                        promise.resolve("fail");
                    }
                }
            });
        } else if (promise != null) {
            promise.resolve("fail");
        }
    }

    /**
     * Clears the run flag and waits for the thread to finish its current pass. The field is nulled
     * in every case, so the next start builds a new thread.
     */
    public void stopServiceDiscoveryThread() {
        Log.d("mce", LogFormatter.format("[WifiDirect] (stopServiceDiscoveryThread)"));
        if (discoverServicesThread != null) {
            if (discoverServicesKeepRunning) {
                discoverServicesKeepRunning = false;
                if (discoverServicesThread.isAlive()) {
                    try {
                        discoverServicesThread.join();
                    } catch (Exception e) {
                        Log.e("mce", LogFormatter.format("[WifiDirect] (stopServiceDiscoveryThread) failed to join discoverServicesThread, Exception: " + e));
                    }
                }
            }
        }
        discoverServicesThread = null;
    }

    /**
     * Sleeps one second and returns false only if interrupted; every caller treats false as a
     * signal to stop waiting.
     */
    public boolean waitABit() {
        try {
            Thread.sleep(1000);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
