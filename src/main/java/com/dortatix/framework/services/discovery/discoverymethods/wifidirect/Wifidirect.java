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
import c.j.k.a_2;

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
    public static final String SERVICE_REG_TYPE = "_presence._tcp";
    public static final String SERVICE_INSTANCE = "_mceDiscoveryService";
    public static final int DISCOVER_SERVICES_RESCAN_INTERNAL = 30000;

    public final HashMap<String, JSONObject> mAvailableServices = new HashMap<>();
    public final IntentFilter mIntentFilter = new IntentFilter();

    public WifiP2pManager mManager;
    public WifiP2pManager.Channel mChannel;
    public WifiDirectBroadcastReceiverLite mReceiver;
    public Promise peerListChangePromise = null;
    public WifiP2pServiceInfo mServiceInfo = null;
    public WifiP2pServiceRequest mServiceRequest = null;
    public List<WifiP2pDevice> mAvailablePeers = new ArrayList<>();
    public Map<String, String> mRecord = new HashMap<String, String>();
    public final Handler mHandler = new Handler(Looper.getMainLooper());
    public boolean mDiscoverable = false;
    public boolean mSettingUndiscoverable = false;
    public Runnable mStartAndRegisterDelay = null;

    @Override
    public void internalDiscoveryMethodInitialize() {
        // mManager is null on devices without Wi-Fi P2P. mChannel then stays null as well, and
        // isAvailable reports false.
        mManager = (WifiP2pManager) mContext.getSystemService(Context.WIFI_P2P_SERVICE);
        if (mManager != null) {
            // The channel is bound to the main looper, so every ActionListener and DNS-SD callback
            // runs on the main thread.
            mChannel = mManager.initialize(mContext, mContext.getMainLooper(), null);

            try {
                mDeviceDetails.put("make", Build.MANUFACTURER);
                mDeviceDetails.put("model", Build.MODEL);
            } catch (JSONException e) {
                a_2.e("[Wifidirect] Error adding device details");
            }

            // Taken once at initialization; later rounds reuse this "deviceDetails" entry
            // unchanged.
            mRecord.put("deviceDetails", mDeviceDetails.toString());
        } else {
            a_2.e("[Wifidirect] WiFiDirect not available");
        }
    }

    /**
     * Rebuilds the service map from the current peer list. A stored service is kept only while its
     * device is still in mAvailablePeers, and a newly received record replaces the stored one for
     * its address. Example: peers A and B, stored {A, C}, new record for B. The result is {A, B}:
     * C is dropped and the callback gets [A, B]. Synchronized because both the TXT listener and
     * the peer-list callback call it.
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
                // The TXT listener passes a record here, while peer-list changes pass null and
                // only prune. A record lacking "deviceAddress" throws and is skipped for this
                // device.
                if(discoveredServiceInformation != null  && deviceAddress.equals((String) discoveredServiceInformation.get("deviceAddress"))){
                    latestServices.put(deviceAddress, discoveredServiceInformation);
                }
            } catch (JSONException onDisplayPeer) {
                continue;
            }
        }

        // The callback runs before mAvailableServices is replaced, and only when the map actually
        // changed.
        if (!isEqualMaps(latestServices, mAvailableServices)){
            JSONArray deviceArray = new JSONArray(Arrays.asList(latestServices.values().toArray()));
            onServiceFound.b(deviceArray);
            mAvailableServices.clear();
            mAvailableServices.putAll(latestServices);
        }
    }

    /**
     * A key of map1 missing in map2 gives null and counts as unequal. Values are compared with
     * JSONObject.equals, which org.json does not override. A newly received record for a device
     * therefore counts as a change even if its content is identical.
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

    private Promise startAndRegisterServiceDiscovery(boolean findOtherServices) {
        return startAndRegisterServiceDiscovery(findOtherServices, false);
    }

    /**
     * Runs the whole chain: clearLocalServices, addLocalService, optionally the DNS-SD listeners,
     * then removeServiceRequest, addServiceRequest, discoverPeers and discoverServices. Each step
     * starts only from the previous step's onSuccess, and any failure ends in pr.i. On success it
     * schedules itself again after 30 s with isRecursiveCall true.
     */
    final Promise startAndRegisterServiceDiscovery(final boolean findOtherServices, final boolean isRecursiveCall) {
        final Promise pr = new Promise();
        a_2.e("[Wifidirect] startAndRegisterServiceDiscovery called");
        final Promise addLocalServicePromise = new Promise();
        final Promise clearLocalServicesPromise = new Promise();
        final Promise handleFindOtherDevices = new Promise();
        final Promise handleDiscovery = new Promise();

        handleDiscovery.e(new TriggerListener() {
            @Override
            public void onTrigger(Object value) {

                // The request is removed before it is added again, so repeated rounds with the
                // same mServiceRequest do not stack up.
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
                                                // Only the latest rescan Runnable is kept here.
                                                // refreshDiscovery and setUndiscoverable cancel it
                                                // with removeCallbacksAndMessages(null), which also
                                                // drops every other pending runnable on mHandler.
                                                mStartAndRegisterDelay = new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        if (isRecursiveCall) {
                                                            a_2.e("[Wifidirect] Delayed post run");
                                                        } else {
                                                            a_2.e("[Wifidirect] Post run");
                                                        }

                                                        // Each rescan reruns the full chain, including
                                                        // clearLocalServices and addLocalService. The
                                                        // advertised record is therefore rebuilt from the
                                                        // current mAdditionalServiceInformation every 30 s.
                                                        // The nested promise forwards both outcomes into the
                                                        // outer pr, so callers of the first call keep
                                                        // receiving results from every later round.
                                                        Promise registrationPromise
                                                                = Wifidirect.this.startAndRegisterServiceDiscovery(findOtherServices, true);
                                                        registrationPromise.f(new TriggerListener() {
                                                            @Override
                                                            public void onTrigger(Object value) {
                                                                pr.b(value);
                                                            }
                                                        });
                                                        registrationPromise.g(new TriggerListener() {
                                                            @Override
                                                            public void onTrigger(Object value) {
                                                                pr.i(value);
                                                            }
                                                        });
                                                    }
                                                };
                                                // DISCOVER_SERVICES_RESCAN_INTERNAL is 30000 ms, so
                                                // a rescan starts 30 seconds after each successful
                                                // discoverServices.
                                                mHandler.postDelayed(mStartAndRegisterDelay, DISCOVER_SERVICES_RESCAN_INTERNAL);
                                                // The success object is sent only on the first
                                                // round, and only when not searching for other
                                                // services. In search mode pr instead receives
                                                // device arrays from handleDiscoveredDevice.
                                                if (findOtherServices == false && !isRecursiveCall) {
                                                    JSONObject ret = new JSONObject();
                                                    try {
                                                        ret.put("discoveryMethod", mDiscoveryMethodName);
                                                        ret.put("errorCode", "success");
                                                        ret.put("data", new JSONObject());
                                                    } catch (JSONException e) {
                                                        a_2.e("[Wifidirect] Exception: " + e.getClass().getSimpleName());
                                                    }

                                                    pr.b(ret);
                                                }
                                            }

                                            @Override
                                            public void onFailure(int arg0) {
                                                if (arg0 == WifiP2pManager.NO_SERVICE_REQUESTS) {
                                                    a_2.e("[Wifidirect] No service requests");
                                                } else if (arg0 == WifiP2pManager.BUSY) {
                                                    a_2.e("[Wifidirect] P2P busy");
                                                } else if (arg0 == WifiP2pManager.P2P_UNSUPPORTED) {
                                                    a_2.e("[Wifidirect] P2P isn't supported on this device.");
                                                } else {
                                                    a_2.e("[Wifidirect] internal error");
                                                }
                                                a_2.e("[Wifidirect] discoverServices failed");
                                                pr.i(arg0);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(int arg0) {
                                        a_2.e("[Wifidirect] discoverPeers failed: " + arg0);

                                        // a busy adapter is not reported as a failure
                                        if (arg0 != WifiP2pManager.BUSY) {
                                            pr.i(arg0);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int arg0) {
                                a_2.e("[Wifidirect] addServiceRequest failed: " + arg0);
                                pr.i(arg0);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int arg0) {
                        a_2.e("[Wifidirect] removeServiceRequest failed: " + arg0);
                        pr.i(arg0);
                    }
                });
            }
        });

        handleFindOtherDevices.e(new TriggerListener() {
            @Override
            public void onTrigger(Object value) {
                // Register listeners to handle output of WiFi service discovery.
                final WifiP2pManager.DnsSdTxtRecordListener txtListener;
                final WifiP2pManager.DnsSdServiceResponseListener onServiceFound;

                // mServiceRequest comes from WifiP2pDnsSdServiceRequest.newInstance() without
                // arguments, which asks for all DNS-SD services. Records from other services may
                // arrive here too.
                txtListener = new WifiP2pManager.DnsSdTxtRecordListener() {
                    @Override
                    public void onDnsSdTxtRecordAvailable(String fullDomainName, Map txtRecordMap,
                                                          WifiP2pDevice device) {
                        JSONObject p = new JSONObject();

                        try {
                            p.put("deviceName", device.deviceName);
                            p.put("deviceAddress", device.deviceAddress);
                            // If the TXT record has no "serviceInformation" or it is not valid
                            // JSON, the exception is only logged. The partially filled object is
                            // still handed to handleDiscoveredDevice.
                            p.put("serviceInformation", new JSONObject((String) txtRecordMap.get("serviceInformation")));
                        } catch (Exception e) {
                            a_2.e("[Wifidirect] Exception: " + e.getClass().getSimpleName());
                        }

                        a_2.e("[Wifidirect] Found service: " + p.toString());

                        handleDiscoveredDevice(p, pr);
                    }
                };

                onServiceFound = new WifiP2pManager.DnsSdServiceResponseListener() {
                    @Override
                    public void onDnsSdServiceAvailable(String instanceName, String registrationType, WifiP2pDevice device) {
                        a_2.e("[Wifidirect] Service Available " + instanceName + " " + registrationType + " " + device.deviceName + " " + device.deviceAddress);
                    }
                };


                // Listeners are registered before discovery starts, so responses arriving during
                // the first round already have a receiver.
                mManager.setDnsSdResponseListeners(mChannel, onServiceFound, txtListener);
                handleDiscovery.k(null);
            }
        });

        addLocalServicePromise.e(new TriggerListener() {
            @Override
            public void onTrigger(final Object value) {
                // Set only after addLocalService succeeded; setUndiscoverable does nothing while
                // this is false.
                mDiscoverable = true;

                if (findOtherServices == true) {
                    handleFindOtherDevices.k(null);
                } else {
                    handleDiscovery.k(null);
                }
            }
        });

        addLocalServicePromise.g(new TriggerListener() {
            @Override
            public void onTrigger(Object value) {
                a_2.e("[Wifidirect] Failed to add a service: " + value);
                pr.i(null);
            }
        });

        clearLocalServicesPromise.e(new TriggerListener() {
            @Override
            public void onTrigger(Object value) {
                // Stored as a string because the DNS-SD TXT record map holds only string values.
                mRecord.put("serviceInformation", mAdditionalServiceInformation.toString());

                try {
                    mServiceInfo =
                            WifiP2pDnsSdServiceInfo.newInstance(SERVICE_INSTANCE, SERVICE_REG_TYPE, mRecord);

                    mManager.addLocalService(mChannel, mServiceInfo, new WifiP2pManager.ActionListener() {
                        @Override
                        public void onSuccess() {
                            addLocalServicePromise.k(null);
                        }

                        @Override
                        public void onFailure(int arg0) {
                            addLocalServicePromise.i(arg0);
                        }
                    });
                } catch (IllegalArgumentException e) {
                    // On this path addLocalService is never called and mDiscoverable is left as it
                    // was.
                    a_2.e("[Wifidirect] Error instantiating service Info: " + e.toString());
                    pr.i(null);
                }
            }
        });

        clearLocalServicesPromise.g(new TriggerListener() {
            @Override
            public void onTrigger(Object value) {
                a_2.e("[Wifidirect] Clear all services failed: " + value.toString());
                pr.i(null);
            }
        });
        mManager.clearLocalServices(mChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                clearLocalServicesPromise.k(null);
            }

            @Override
            public void onFailure(int arg0) {
                clearLocalServicesPromise.i(arg0);
            }
        });

        return pr;
    }

    private Promise startUnregistration() {
        final Promise pr = new Promise();

        a_2.e("[Wifidirect] unregistering");

        // With no manager or no registered service info there is nothing to remove, so pr.k is
        // called without contacting the framework.
        if (mManager == null || mServiceInfo == null) {
            a_2.e("[Wifidirect] startUnregistration, Failed to unregister");
            pr.k(null);
        } else {

            mManager.removeLocalService(mChannel, mServiceInfo, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    a_2.e("[Wifidirect] startUnregistration, Removed Local Service");
                    pr.k(null);
                }

                @Override
                public void onFailure(int reason) {
                    a_2.e("[Wifidirect] startUnregistration, Failed to remove a service: " + reason);
                    pr.i(null);
                }
            });
        }

        return pr;
    }

    private Promise undiscoverService() {
        a_2.e("[Wifidirect] undiscoverService");
        final Promise pr = new Promise();
        // Runs on its own thread, but the listener callbacks still arrive on the channel's main
        // looper.
        new Thread(new Runnable() {
            public void run() {
                a_2.e("[Wifidirect] undiscoverService inside new thread");
                if (mManager == null || mServiceRequest == null) {
                    a_2.e("[Wifidirect] Undiscover failed");
                    pr.i(null);
                } else {
                    // Listeners are cleared first so that no DNS-SD result is delivered while the
                    // requests are being torn down.
                    mManager.setDnsSdResponseListeners(mChannel, null, null);

                    mManager.clearServiceRequests(mChannel, new WifiP2pManager.ActionListener() {
                        @Override
                        public void onSuccess() {
                            a_2.e("[Wifidirect] Service request removed successfully");
                            final Runnable stopPeerDiscoveryTimeout = new Runnable() {
                                @Override
                                public void run() {
                                    a_2.e("[Wifidirect] stopPeerDiscovery timeout passed");
                                    pr.k(null);
                                }
                            };
                            // If stopPeerDiscovery does not answer within 5000 ms (5 s), pr.k is
                            // called anyway. Both stopPeerDiscovery callbacks cancel this timer.
                            mHandler.postDelayed(stopPeerDiscoveryTimeout, 5000);
                            mManager.stopPeerDiscovery(mChannel, new WifiP2pManager.ActionListener() {
                                @Override
                                public void onSuccess() {
                                    a_2.e("[Wifidirect] Discovery stopped successfully");
                                    mHandler.removeCallbacks(stopPeerDiscoveryTimeout);
                                    pr.k(null);
                                }

                                @Override
                                public void onFailure(int arg0) {
                                    mHandler.removeCallbacks(stopPeerDiscoveryTimeout);
                                    if (arg0 == WifiP2pManager.NO_SERVICE_REQUESTS) {
                                        a_2.e("[Wifidirect] No service requests");
                                    } else if (arg0 == WifiP2pManager.BUSY) {
                                        a_2.e("[Wifidirect] P2P busy");
                                    } else if (arg0 == WifiP2pManager.P2P_UNSUPPORTED) {
                                        a_2.e("P2P isn't supported on this device.");
                                    } else {
                                        a_2.e("[Wifidirect] internal error");
                                    }
                                    a_2.e("[Wifidirect] Discovered stop failed");
                                    pr.i(null);
                                }
                            });
                        }

                        @Override
                        public void onFailure(int arg0) {
                            a_2.e("[Wifidirect] Service request failed to be removed: " + arg0);
                            pr.i(null);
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

        // Cleared so the first peer list or service record after a new discover is reported as a
        // change.
        mAvailableServices.clear();

        mServiceRequest = WifiP2pDnsSdServiceRequest.newInstance();
        final Promise startAndRegisterServiceDiscoveryPromise = startAndRegisterServiceDiscovery(true);
        startAndRegisterServiceDiscoveryPromise.f(new TriggerListener() {
            @Override
            public void onTrigger(Object value) {
                promise.b(value);
            }
        });
        startAndRegisterServiceDiscoveryPromise.g(new TriggerListener() {
            @Override
            public void onTrigger(Object value) {
                a_2.e("[Wifidirect] discover failed");
                promise.i(value);
                setUndiscoverable();
            }
        });

        // The receiver fires this promise with the current peer list. Because the list has no new
        // service record, handleDiscoveredDevice only prunes services of departed peers.
        peerListChangePromise = new Promise();
        peerListChangePromise.f(new TriggerListener() {
            @Override
            public void onTrigger(Object value) {
                a_2.e("[Wifidirect] received peerList");
                mAvailablePeers = (List<WifiP2pDevice>) value;
                handleDiscoveredDevice(null, startAndRegisterServiceDiscoveryPromise);
            }
        });

        // Listen for peer list, own device and connection changes
        mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);

        // The receiver is unregistered only in setUndiscoverable.
        mReceiver = WifiDirectBroadcastReceiverLite.getInstance(mManager, mChannel, peerListChangePromise);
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

        promise.k(resultParams);

        return promise;
    }

    @Override
    public JSONObject isAvailable() {
        JSONObject ret = new JSONObject();
        JSONObject params = new JSONObject();
        JSONArray errorsArray = new JSONArray();
        boolean available = (mManager != null && mChannel != null);

        try {
            ret.put("discoveryMethod", mDiscoveryMethodName);
            ret.put("params", params);
            ret.put("available", available);
            ret.put("errors", errorsArray);
        } catch (JSONException e) {
            a_2.e("[Wifidirect] Exception: " + e.getClass().getSimpleName());
        }

        a_2.e("[Wifidirect] is available? " + ret.toString());

        return ret;
    }

    @Override
    public Promise refreshDiscovery() {
        final Promise promise = new Promise();
        // Drops the pending rescan and any setDiscoverable timeout before restarting.
        // mServiceRequest is reused, not recreated.
        mHandler.removeCallbacksAndMessages(null);

        Promise registrationPromise = startAndRegisterServiceDiscovery(false);
        registrationPromise.f(new TriggerListener() {
            @Override
            public void onTrigger(Object value) {
                promise.b(value);
            }
        });
        registrationPromise.g(new TriggerListener() {
            @Override
            public void onTrigger(Object value) {
                a_2.e("[Wifidirect] setDiscoverable failed");
                promise.i(value);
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
                // A missing or non-integer "timeout" throws and is only logged, and discovery
                // starts without a timer. Zero or a negative value also means no timer. Example:
                // 60000 makes the device undiscoverable after one minute.
                int timeoutMS = params.getInt("timeout");
                if (timeoutMS > 0) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            a_2.e("[WifiDirect] Timeout hit - stetting unDiscoverable");
                            setUndiscoverable();
                        }
                    }, timeoutMS);
                }
            }
        } catch (JSONException e) {
            a_2.e("[WifiDirect] Error parsing timeout");
        }

        // A fresh request object for each setDiscoverable call, unlike refreshDiscovery.
        mServiceRequest = WifiP2pDnsSdServiceRequest.newInstance();

        Promise registrationPromise = startAndRegisterServiceDiscovery(false);
        registrationPromise.f(new TriggerListener() {
            @Override
            public void onTrigger(Object value) {
                promise.b(value);
            }
        });
        registrationPromise.g(new TriggerListener() {
            @Override
            public void onTrigger(Object value) {
                a_2.e("[WifiDirect] setDiscoverable failed");
                setUndiscoverable();
                promise.i(value);

            }
        });

        return promise;
    }

    @Override
    public void setDiscoveryMethodName() {
        mDiscoveryMethodName = "wifidirect";
    }

    @Override
    public Promise setUndiscoverable() {
        final Promise promise = new Promise();
        a_2.e("[WifiDirect] setUndiscoverable started");

        // Returns at once if never made discoverable or if a teardown is already running. This
        // keeps overlapping calls from repeating it.
        if (!mDiscoverable || mSettingUndiscoverable == true) {
            a_2.e("[Wifidirect] already non discoverable setUndiscoverable return immediately");
            promise.k(null);
            return promise;
        }
        mSettingUndiscoverable = true;
        // Cancels the 30 s rescan and any setDiscoverable timeout, so discovery is not restarted
        // during teardown.
        mHandler.removeCallbacksAndMessages(null);
        if (mReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. The exception is only logged.
            try {
                mContext.unregisterReceiver(mReceiver);
            } catch (Exception e) {
                a_2.e("[WifiDirect] unregisterReceiver failed, " + e.toString());
            }
        }

        // Service requests and peer discovery are stopped first. The advertised local service is
        // removed only after that finishes.
        Promise undiscoverPromise = undiscoverService();
        undiscoverPromise.e(new TriggerListener() {
            @Override
            public void onTrigger(Object value) {
                a_2.e("[WifiDirect] undiscoverService done");
                Promise unregistrationPromise;
                unregistrationPromise = startUnregistration();
                unregistrationPromise.e(new TriggerListener() {
                    @Override
                    public void onTrigger(Object value) {
                        a_2.e("[WifiDirect] setUndiscoverable finished successfully");

                        mDiscoverable = false;
                        mSettingUndiscoverable = false;
                        promise.k(value);
                    }
                });
                // Both outcomes of the unregistration reset mDiscoverable and
                // mSettingUndiscoverable, so a later setDiscoverable or discover can start again.
                unregistrationPromise.g(new TriggerListener() {
                    @Override
                    public void onTrigger(Object value) {
                        a_2.e("[WifiDirect] startUnregistration finished with with error");
                        mDiscoverable = false;
                        mSettingUndiscoverable = false;
                        promise.i(null);
                    }
                });

            }
        });
        undiscoverPromise.g(new TriggerListener() {
            @Override
            public void onTrigger(Object value) {
                a_2.e("[WifiDirect] setUndiscoverable failed");
                promise.i(value);

            }
        });
        return promise;
    }

    @Override
    public Promise undiscover() {
        return setUndiscoverable();
    }

}
