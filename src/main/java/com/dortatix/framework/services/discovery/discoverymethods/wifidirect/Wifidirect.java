/*
 * Implements a Wi-Fi Direct discovery method: it advertises this device as a DNS-SD service whose
 * TXT record carries device details and extra service information, and can also collect the same
 * records from nearby peers. Initialization gets the WifiP2pManager and a channel. discover,
 * setDiscoverable and refreshDiscovery all drive startAndRegisterServiceDiscovery, which chains
 * framework calls through Promises and reposts itself every 30 s on mHandler. Peer lists from the
 * broadcast receiver and TXT records from the DNS-SD listener both feed handleDiscoveredDevice,
 * which emits the service list when it changes. setUndiscoverable tears everything down in a fixed
 * order, guarded by mDiscoverable and mSettingUndiscoverable.
 */
package com.dortatix.framework.services.discovery.discoverymethods.wifidirect;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceInfo;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceRequest;
import android.net.wifi.p2p.nsd.WifiP2pServiceInfo;
import android.net.wifi.p2p.nsd.WifiP2pServiceRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import promise.Promise;
import promise.TriggerListener;
import logging.LogFormatter;

import com.dortatix.framework.services.discovery.DiscoveryMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class Wifidirect extends DiscoveryMethod {
    /**
     * DNS-SD registration type and instance name passed to WifiP2pDnsSdServiceInfo.newInstance
     * when the local service is advertised.
     */
    public static final String SERVICE_REG_TYPE = "_presence._tcp";
    public static final String SERVICE_INSTANCE = "_mceDiscoveryService";
    /**
     * Delay in milliseconds (30000, so 30 s) before a successful pass reruns the whole
     * registration chain.
     */
    public static final int DISCOVER_SERVICES_RESCAN_INTERNAL = 30000;

    /**
     * Services last emitted, keyed by peer device address; handleDiscoveredDevice compares against
     * this map so it emits only on change, and discover clears it so a new discovery starts from
     * an empty baseline.
     */
    public final HashMap<String, JSONObject> mAvailableServices = new HashMap<>();
    public final IntentFilter mIntentFilter = new IntentFilter();

    public WifiP2pManager mManager;
    public WifiP2pManager.Channel mChannel;
    public WifiDirectBroadcastReceiverLite mReceiver;
    /**
     * Created afresh by each discover call and handed to the broadcast receiver; each emission
     * carries the current peer list.
     */
    public Promise peerListChangePromise = null;
    /**
     * Set each time the local service is built; startUnregistration removes this instance and does
     * nothing when it is null.
     */
    public WifiP2pServiceInfo mServiceInfo = null;
    /**
     * Created by discover and setDiscoverable before the chain runs; refreshDiscovery reuses
     * whatever instance is already here, and undiscoverService rejects when it is null.
     */
    public WifiP2pServiceRequest mServiceRequest = null;
    /**
     * Replaced wholesale by each peer list; only devices in this list can appear in emitted
     * service arrays.
     */
    public List<WifiP2pDevice> mAvailablePeers = new ArrayList<>();
    /**
     * TXT record key/value pairs: "deviceDetails" is set once at initialization and
     * "serviceInformation" is rewritten on every registration pass.
     */
    public Map<String, String> mRecord = new HashMap<String, String>();
    /**
     * Runs the rescan runnables, the discoverable timeout and the stopPeerDiscovery timeout on the
     * main thread; removeCallbacksAndMessages(null) in refreshDiscovery and setUndiscoverable
     * cancels all of them together.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * mDiscoverable turns true once addLocalService succeeds and false only after teardown reaches
     * unregistration; mSettingUndiscoverable is true while a teardown is in progress so
     * overlapping calls return at once.
     */
    public boolean mDiscoverable = false;
    public boolean mSettingUndiscoverable = false;
    /**
     * Holds the most recently scheduled rescan; cancellation goes through
     * removeCallbacksAndMessages, not through this reference.
     */
    public Runnable mStartAndRegisterDelay = null;

    @Override
    public void internalDiscoveryMethodInitialize() {
        // When the manager is null, mChannel stays null too, so isAvailable reports false; the
        // channel delivers its callbacks on the main looper.
        mManager = (WifiP2pManager) mContext.getSystemService(Context.WIFI_P2P_SERVICE);
        if (mManager != null) {
            mChannel = mManager.initialize(mContext, mContext.getMainLooper(), null);

            try {
                mDeviceDetails.put("make", Build.MANUFACTURER);
                mDeviceDetails.put("model", Build.MODEL);
            } catch (JSONException e) {
                LogFormatter.log("[Wifidirect] Error adding device details");
            }

            // Runs even if the puts above failed, storing whatever mDeviceDetails holds as a
            // string under "deviceDetails".
            mRecord.put("deviceDetails", mDeviceDetails.toString());
        } else {
            LogFormatter.log("[Wifidirect] WiFiDirect not available");
        }
    }

    /**
     * Rebuilds the service map over the current peers: a peer keeps its previously known entry,
     * and a new record whose deviceAddress matches that peer replaces it, so records from unknown
     * devices are dropped and departed peers vanish. Example: peers [A, B], known {A: a1}, new
     * record b1 for B gives {A: a1, B: b1}; the sizes differ, so [a1, b1] is emitted and stored.
     * synchronized so the TXT listener and the peer-list listener cannot interleave here.
     */
    private synchronized void handleDiscoveredDevice(JSONObject discoveredServiceInformation, Promise onServiceFound){
        HashMap<String, JSONObject> latestServices = new HashMap<>();

        for (WifiP2pDevice device: mAvailablePeers){
            String deviceAddress = device.deviceAddress;
            if(mAvailableServices.containsKey(deviceAddress)){
                latestServices.put(deviceAddress, mAvailableServices.get(deviceAddress));
            }
            //search rest of devices
            try{
                // get throws JSONException when the record has no "deviceAddress" (for example
                // when building it failed), in which case the peer keeps only its earlier entry.
                if(discoveredServiceInformation != null  && deviceAddress.equals((String) discoveredServiceInformation.get("deviceAddress"))){
                    latestServices.put(deviceAddress, discoveredServiceInformation);
                }
            } catch (JSONException onDisplayPeer) {
                continue;
            }
        }

        // Emits only on a difference, so an unchanged peer list produces no event; the array order
        // follows HashMap iteration, not discovery order.
        if (!isEqualMaps(latestServices, mAvailableServices)){
            JSONArray deviceArray = new JSONArray(Arrays.asList(latestServices.values().toArray()));
            onServiceFound.emit(deviceArray);
            mAvailableServices.clear();
            mAvailableServices.putAll(latestServices);
        }
    }

    /**
     * True when both maps have the same size and each key of map1 maps to an equal value in map2;
     * org.json's JSONObject does not override equals, so values match only when they are the same
     * object.
     */
    private boolean isEqualMaps(Map<String, JSONObject> map1, Map<String, JSONObject> map2) {
        if (map1.size() != map2.size()) {
            return false;
        }
        for (String key: map1.keySet()) {
            if (!map1.get(key).equals(map2.get(key))) return false;
        }
        return true;
    }

    /**
     * Entry point for a first, non-recursive pass.
     */
    private Promise startAndRegisterServiceDiscovery(boolean findOtherServices) {
        return startAndRegisterServiceDiscovery(findOtherServices, false);
    }

    /**
     * Runs the whole chain: clearLocalServices, addLocalService, optionally the DNS-SD listeners,
     * then removeServiceRequest, addServiceRequest, discoverPeers and discoverServices. Each step
     * starts only from the previous step's onSuccess, and any failure ends in pr.reject. On success it
     * schedules itself again after 30 s with isRecursiveCall true.
     */
    final Promise startAndRegisterServiceDiscovery(final boolean findOtherServices, final boolean isRecursiveCall) {
        // Caller-facing promise: it carries emits from this pass and, through forwarding, from
        // every later rescan, and any failing step rejects it.
        final Promise pr = new Promise();
        LogFormatter.log("[Wifidirect] startAndRegisterServiceDiscovery called");
        // All stage listeners are attached below before clearLocalServices starts the chain at the
        // end, so no stage can resolve before its listener exists.
        final Promise addLocalServicePromise = new Promise();
        final Promise clearLocalServicesPromise = new Promise();
        final Promise handleFindOtherDevices = new Promise();
        final Promise handleDiscovery = new Promise();

        handleDiscovery.onResolve(new TriggerListener() {
            @Override
            public void onTrigger(Object value) {

                // Every pass, rescans included, removes and re-adds mServiceRequest before
                // starting peer and service discovery.
                mManager.removeServiceRequest(mChannel, mServiceRequest, new WifiP2pManager.ActionListener() {
                    @Override
                    public void onSuccess() {
                        mManager.addServiceRequest(mChannel, mServiceRequest, new WifiP2pManager.ActionListener() {
                            @Override
                            public void onSuccess() {
                                mManager.discoverPeers(mChannel, new WifiP2pManager.ActionListener() {
                                    @Override
                                    public void onSuccess() {
                                        mManager.discoverServices(mChannel, new WifiP2pManager.ActionListener() {
                                            @Override
                                            public void onSuccess() {
                                                // Replays the chain with isRecursiveCall true and
                                                // forwards its emits and failures into this pr, so
                                                // the first caller's promise keeps receiving
                                                // results; each successful pass posts the next,
                                                // repeating every 30 s until the handler's callbacks
                                                // are removed.
                                                mStartAndRegisterDelay = new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        if (isRecursiveCall) {
                                                            LogFormatter.log("[Wifidirect] Delayed post run");
                                                        } else {
                                                            LogFormatter.log("[Wifidirect] Post run");
                                                        }

                                                        Promise registrationPromise
                                                                = Wifidirect.this.startAndRegisterServiceDiscovery(findOtherServices, true);
                                                        registrationPromise.addListener(new TriggerListener() {
                                                            @Override
                                                            public void onTrigger(Object value) {
                                                                pr.emit(value);
                                                            }
                                                        });
                                                        registrationPromise.onFail(new TriggerListener() {
                                                            @Override
                                                            public void onTrigger(Object value) {
                                                                pr.reject(value);
                                                            }
                                                        });
                                                    }
                                                };
                                                mHandler.postDelayed(mStartAndRegisterDelay, DISCOVER_SERVICES_RESCAN_INTERNAL);
                                                // Only the first pass in registration-only mode
                                                // emits this, e.g.
                                                // {"discoveryMethod":"wifidirect","errorCode":"success","data":{}};
                                                // in discovery mode results arrive as service arrays
                                                // instead, and rescans emit nothing here.
                                                if (findOtherServices == false && !isRecursiveCall) {
                                                    JSONObject ret = new JSONObject();
                                                    try {
                                                        ret.put("discoveryMethod", mDiscoveryMethodName);
                                                        ret.put("errorCode", "success");
                                                        ret.put("data", new JSONObject());
                                                    } catch (JSONException e) {
                                                        LogFormatter.log("[Wifidirect] Exception: " + e.getClass().getSimpleName());
                                                    }

                                                    pr.emit(ret);
                                                }
                                            }

                                            @Override
                                            public void onFailure(int arg0) {
                                                // The reason is only logged; the raw integer code is
                                                // what reaches the rejection.
                                                if (arg0 == WifiP2pManager.NO_SERVICE_REQUESTS) {
                                                    LogFormatter.log("[Wifidirect] No service requests");
                                                } else if (arg0 == WifiP2pManager.BUSY) {
                                                    LogFormatter.log("[Wifidirect] P2P busy");
                                                } else if (arg0 == WifiP2pManager.P2P_UNSUPPORTED) {
                                                    LogFormatter.log("[Wifidirect] P2P isn't supported on this device.");
                                                } else {
                                                    LogFormatter.log("[Wifidirect] internal error");
                                                }
                                                LogFormatter.log("[Wifidirect] discoverServices failed");
                                                pr.reject(arg0);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(int arg0) {
                                        LogFormatter.log("[Wifidirect] discoverPeers failed: " + arg0);

                                        // a busy adapter is reported as a failure as well
                                        pr.reject(arg0);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int arg0) {
                                LogFormatter.log("[Wifidirect] addServiceRequest failed: " + arg0);
                                pr.reject(arg0);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int arg0) {
                        LogFormatter.log("[Wifidirect] removeServiceRequest failed: " + arg0);
                        pr.reject(arg0);
                    }
                });
            }
        });

        // Installs the DNS-SD listeners before continuing to the discovery steps, so responses
        // triggered by discoverServices reach them.
        handleFindOtherDevices.onResolve(new TriggerListener() {
            @Override
            public void onTrigger(Object value) {
                // Register listeners to handle output of WiFi service discovery.
                final WifiP2pManager.DnsSdTxtRecordListener txtListener;
                final WifiP2pManager.DnsSdServiceResponseListener onServiceFound;

                txtListener = new WifiP2pManager.DnsSdTxtRecordListener() {
                    @Override
                    public void onDnsSdTxtRecordAvailable(String fullDomainName, Map txtRecordMap,
                                                          WifiP2pDevice device) {
                        JSONObject discoveredServiceInformation = new JSONObject();

                        try {
                            discoveredServiceInformation.put("deviceName", device.deviceName);
                            discoveredServiceInformation.put("deviceAddress", device.deviceAddress);
                            // A missing or non-JSON "serviceInformation" throws here; the
                            // exception is caught and the partly filled object, possibly already
                            // holding name and address, is still passed on.
                            discoveredServiceInformation.put("serviceInformation", new JSONObject((String) txtRecordMap.get("serviceInformation")));
                        } catch (Exception e) {
                            LogFormatter.log("[Wifidirect] Exception: " + e.getClass().getSimpleName());
                        }

                        LogFormatter.log("[Wifidirect] Found service: " + discoveredServiceInformation.toString());

                        // Passing pr makes found-service arrays emit on the caller's promise.
                        handleDiscoveredDevice(discoveredServiceInformation, pr);
                    }
                };

                // Only logs; service data is taken from the TXT record listener above.
                onServiceFound = new WifiP2pManager.DnsSdServiceResponseListener() {
                    @Override
                    public void onDnsSdServiceAvailable(String instanceName, String registrationType, WifiP2pDevice device) {
                        LogFormatter.log("[Wifidirect] Service Available " + instanceName + " " + registrationType + " " + device.deviceName + " " + device.deviceAddress);
                    }
                };


                mManager.setDnsSdResponseListeners(mChannel, onServiceFound, txtListener);
                handleDiscovery.resolve(null);
            }
        });

        addLocalServicePromise.onResolve(new TriggerListener() {
            @Override
            public void onTrigger(final Object value) {
                // Set as soon as the local service is registered, before discovery succeeds, so
                // the failure handlers of the callers see it true and their setUndiscoverable call
                // performs a real teardown.
                mDiscoverable = true;

                if (findOtherServices == true) {
                    handleFindOtherDevices.resolve(null);
                } else {
                    handleDiscovery.resolve(null);
                }
            }
        });

        addLocalServicePromise.onFail(new TriggerListener() {
            @Override
            public void onTrigger(Object value) {
                LogFormatter.log("[Wifidirect] Failed to add a service: " + value);
                // The framework's reason code is only logged; the caller's promise is rejected
                // with null.
                pr.reject(null);
            }
        });

        clearLocalServicesPromise.onResolve(new TriggerListener() {
            @Override
            public void onTrigger(Object value) {
                // Refreshed on every pass, so rescans advertise the current value of
                // mAdditionalServiceInformation.
                mRecord.put("serviceInformation", mAdditionalServiceInformation.toString());

                try {
                    // newInstance throws IllegalArgumentException when it rejects its arguments;
                    // that case rejects pr without calling the framework.
                    mServiceInfo =
                            WifiP2pDnsSdServiceInfo.newInstance(SERVICE_INSTANCE, SERVICE_REG_TYPE, mRecord);

                    mManager.addLocalService(mChannel, mServiceInfo, new WifiP2pManager.ActionListener() {
                        @Override
                        public void onSuccess() {
                            addLocalServicePromise.resolve(null);
                        }

                        @Override
                        public void onFailure(int arg0) {
                            addLocalServicePromise.reject(arg0);
                        }
                    });
                } catch (IllegalArgumentException e) {
                    LogFormatter.log("[Wifidirect] Error instantiating service Info: " + e.toString());
                    pr.reject(null);
                }
            }
        });

        clearLocalServicesPromise.onFail(new TriggerListener() {
            @Override
            public void onTrigger(Object value) {
                LogFormatter.log("[Wifidirect] Clear all services failed: " + value.toString());
                pr.reject(null);
            }
        });
        // First framework call of the chain: clearing the channel's local services means the
        // previous pass's service is not left registered beside the one added next.
        mManager.clearLocalServices(mChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                clearLocalServicesPromise.resolve(null);
            }

            @Override
            public void onFailure(int arg0) {
                clearLocalServicesPromise.reject(arg0);
            }
        });

        return pr;
    }

    /**
     * Removes the local service added by the chain and resolves with null; a framework failure
     * rejects with null after logging the reason.
     */
    private Promise startUnregistration() {
        final Promise pr = new Promise();

        LogFormatter.log("[Wifidirect] unregistering");

        // With no manager or no registered service info there is nothing to remove, so pr.resolve is
        // called without contacting the framework.
        if (mManager == null || mServiceInfo == null) {
            LogFormatter.log("[Wifidirect] startUnregistration, Failed to unregister");
            pr.resolve(null);
        } else {

            mManager.removeLocalService(mChannel, mServiceInfo, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    LogFormatter.log("[Wifidirect] startUnregistration, Removed Local Service");
                    pr.resolve(null);
                }

                @Override
                public void onFailure(int reason) {
                    LogFormatter.log("[Wifidirect] startUnregistration, Failed to remove a service: " + reason);
                    pr.reject(null);
                }
            });
        }

        return pr;
    }

    /**
     * Runs on a new thread, though the ActionListener callbacks arrive through the channel's
     * looper. Order: detach DNS-SD listeners so no more TXT records reach handleDiscoveredDevice,
     * clear service requests, then stop peer discovery.
     */
    private Promise undiscoverService() {
        LogFormatter.log("[Wifidirect] undiscoverService");
        final Promise pr = new Promise();
        new Thread(new Runnable() {
            public void run() {
                LogFormatter.log("[Wifidirect] undiscoverService inside new thread");
                if (mManager == null || mServiceRequest == null) {
                    LogFormatter.log("[Wifidirect] Undiscover failed");
                    pr.reject(null);
                } else {
                    // Null listeners stop response delivery for this channel.
                    mManager.setDnsSdResponseListeners(mChannel, null, null);

                    mManager.clearServiceRequests(mChannel, new WifiP2pManager.ActionListener() {
                        @Override
                        public void onSuccess() {
                            LogFormatter.log("[Wifidirect] Service request removed successfully");
                            final Runnable stopPeerDiscoveryTimeout = new Runnable() {
                                @Override
                                public void run() {
                                    LogFormatter.log("[Wifidirect] stopPeerDiscovery timeout passed");
                                    pr.resolve(null);
                                }
                            };
                            // If stopPeerDiscovery does not answer within 5000 ms (5 s), pr.resolve is
                            // called anyway. Both stopPeerDiscovery callbacks cancel this timer.
                            mHandler.postDelayed(stopPeerDiscoveryTimeout, 5000);
                            mManager.stopPeerDiscovery(mChannel, new WifiP2pManager.ActionListener() {
                                @Override
                                public void onSuccess() {
                                    LogFormatter.log("[Wifidirect] Discovery stopped successfully");
                                    mHandler.removeCallbacks(stopPeerDiscoveryTimeout);
                                    pr.resolve(null);
                                }

                                @Override
                                public void onFailure(int arg0) {
                                    mHandler.removeCallbacks(stopPeerDiscoveryTimeout);
                                    // The reason is only logged; the rejection carries null.
                                    if (arg0 == WifiP2pManager.NO_SERVICE_REQUESTS) {
                                        LogFormatter.log("[Wifidirect] No service requests");
                                    } else if (arg0 == WifiP2pManager.BUSY) {
                                        LogFormatter.log("[Wifidirect] P2P busy");
                                    } else if (arg0 == WifiP2pManager.P2P_UNSUPPORTED) {
                                        LogFormatter.log("P2P isn't supported on this device.");
                                    } else {
                                        LogFormatter.log("[Wifidirect] internal error");
                                    }
                                    LogFormatter.log("[Wifidirect] Discovered stop failed");
                                    pr.reject(null);
                                }
                            });
                        }

                        @Override
                        public void onFailure(int arg0) {
                            LogFormatter.log("[Wifidirect] Service request failed to be removed: " + arg0);
                            pr.reject(null);
                        }
                    });
                }
            }
        }).start();

        return pr;
    }

    @Override
    public Promise discover() {
        final Promise promise = new Promise();

        mAvailableServices.clear();

        mServiceRequest = WifiP2pDnsSdServiceRequest.newInstance();
        final Promise startAndRegisterServiceDiscoveryPromise = startAndRegisterServiceDiscovery(true);
        startAndRegisterServiceDiscoveryPromise.addListener(new TriggerListener() {
            @Override
            public void onTrigger(Object value) {
                promise.emit(value);
            }
        });
        startAndRegisterServiceDiscoveryPromise.onFail(new TriggerListener() {
            @Override
            public void onTrigger(Object value) {
                LogFormatter.log("[Wifidirect] discover failed");
                promise.reject(value);
                setUndiscoverable();
            }
        });

        // Each peer list replaces mAvailablePeers and reruns handleDiscoveredDevice with no new
        // record, pruning services of departed peers and emitting on the chain's promise, which is
        // forwarded to promise.
        peerListChangePromise = new Promise();
        peerListChangePromise.addListener(new TriggerListener() {
            @Override
            public void onTrigger(Object value) {
                LogFormatter.log("[Wifidirect] received peerList");
                mAvailablePeers = (List<WifiP2pDevice>) value;
                handleDiscoveredDevice(null, startAndRegisterServiceDiscoveryPromise);
            }
        });

        // Listen for peer list, own device and connection changes
        mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);

        mReceiver = WifiDirectBroadcastReceiverLite.getInstance(mManager, mChannel, peerListChangePromise);
        // Set directly as well, so the receiver reports to the promise created in this call.
        mReceiver.peerListChanged = peerListChangePromise;
        // setUndiscoverable unregisters this receiver; an unregister that fails there is only
        // logged.
        mContext.registerReceiver(mReceiver, mIntentFilter);
        return promise;
    }

    @Override
    public Promise getDiscoveryStatus() {
        final Promise promise = new Promise();

        JSONObject resultParams = new JSONObject();
        try {
            resultParams.put("discoverable", mDiscoverable);
        } catch (JSONException e) {
        }

        promise.resolve(resultParams);

        return promise;
    }

    @Override
    public JSONObject isAvailable() {
        JSONObject ret = new JSONObject();
        JSONObject params = new JSONObject();
        JSONArray errorsArray = new JSONArray();
        // Available only when initialization obtained both a manager and a channel; params and
        // errors are always empty here.
        boolean available = (mManager != null && mChannel != null);

        try {
            ret.put("discoveryMethod", mDiscoveryMethodName);
            ret.put("params", params);
            ret.put("available", available);
            ret.put("errors", errorsArray);
        } catch (JSONException e) {
            LogFormatter.log("[Wifidirect] Exception: " + e.getClass().getSimpleName());
        }

        LogFormatter.log("[Wifidirect] is available? " + ret.toString());

        return ret;
    }

    @Override
    public Promise refreshDiscovery() {
        final Promise promise = new Promise();
        mHandler.removeCallbacksAndMessages(null);

        Promise registrationPromise = startAndRegisterServiceDiscovery(false);
        registrationPromise.addListener(new TriggerListener() {
            @Override
            public void onTrigger(Object value) {
                promise.emit(value);
            }
        });
        registrationPromise.onFail(new TriggerListener() {
            @Override
            public void onTrigger(Object value) {
                LogFormatter.log("[Wifidirect] setDiscoverable failed");
                promise.reject(value);
                setUndiscoverable();

            }
        });

        return promise;
    }

    @Override
    public Promise setDiscoverable(JSONObject params) {
        final Promise promise = new Promise();

        try {
            if (params != null) {
                int timeoutMS = params.getInt("timeout");
                if (timeoutMS > 0) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogFormatter.log("[WifiDirect] Timeout hit - stetting unDiscoverable");
                            setUndiscoverable();
                        }
                    }, timeoutMS);
                }
            }
        } catch (JSONException e) {
            LogFormatter.log("[WifiDirect] Error parsing timeout");
        }

        mServiceRequest = WifiP2pDnsSdServiceRequest.newInstance();

        Promise registrationPromise = startAndRegisterServiceDiscovery(false);
        registrationPromise.addListener(new TriggerListener() {
            @Override
            public void onTrigger(Object value) {
                promise.emit(value);
            }
        });
        registrationPromise.onFail(new TriggerListener() {
            @Override
            public void onTrigger(Object value) {
                LogFormatter.log("[WifiDirect] setDiscoverable failed");
                setUndiscoverable();
                promise.reject(value);

            }
        });

        return promise;
    }

    @Override
    public void setDiscoveryMethodName() {
        // This name appears as "discoveryMethod" in the result objects built above.
        mDiscoveryMethodName = "wifidirect";
    }

    @Override
    public Promise setUndiscoverable() {
        final Promise promise = new Promise();
        LogFormatter.log("[WifiDirect] setUndiscoverable started");

        if (!mDiscoverable || mSettingUndiscoverable == true) {
            LogFormatter.log("[Wifidirect] already non discoverable setUndiscoverable return immediately");
            promise.resolve(null);
            return promise;
        }
        mSettingUndiscoverable = true;
        mHandler.removeCallbacksAndMessages(null);
        if (mReceiver != null) {
            try {
                mContext.unregisterReceiver(mReceiver);
            } catch (Exception e) {
                LogFormatter.log("[WifiDirect] unregisterReceiver failed, " + e.toString());
            }
        }

        // Unregistration runs only after undiscoverService succeeds; if that fails, mDiscoverable
        // stays true and only the in-progress flag resets, so a later call runs teardown again.
        Promise undiscoverPromise = undiscoverService();
        undiscoverPromise.onResolve(new TriggerListener() {
            @Override
            public void onTrigger(Object value) {
                LogFormatter.log("[WifiDirect] undiscoverService done");
                Promise unregistrationPromise;
                unregistrationPromise = startUnregistration();
                unregistrationPromise.onResolve(new TriggerListener() {
                    @Override
                    public void onTrigger(Object value) {
                        LogFormatter.log("[WifiDirect] setUndiscoverable finished successfully");

                        mDiscoverable = false;
                        mSettingUndiscoverable = false;
                        promise.resolve(value);
                    }
                });
                unregistrationPromise.onFail(new TriggerListener() {
                    @Override
                    public void onTrigger(Object value) {
                        LogFormatter.log("[WifiDirect] startUnregistration finished with with error");
                        // Cleared even on failure, so a failed removal of the local service still
                        // leaves this object marked not discoverable.
                        mDiscoverable = false;
                        mSettingUndiscoverable = false;
                        promise.reject(null);
                    }
                });

            }
        });
        undiscoverPromise.onFail(new TriggerListener() {
            @Override
            public void onTrigger(Object value) {
                LogFormatter.log("[WifiDirect] setUndiscoverable failed");
                mSettingUndiscoverable = false;
                promise.reject(value);

            }
        });
        return promise;
    }

    @Override
    public Promise undiscover() {
        // Same teardown and result as setUndiscoverable.
        return setUndiscoverable();
    }

}
