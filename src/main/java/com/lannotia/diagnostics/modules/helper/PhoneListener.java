/*
 * Keeps the latest signal strength and service state reported by the telephony service so callers
 * can read them on demand. Instances are cached per string key in a static map. Building one
 * registers an inner listener for service state, and the instance itself for service state, signal
 * strengths and, when coarse location is granted, cell info and location. The getters return what
 * the last callback stored, or null before the first one.
 */
package com.lannotia.diagnostics.modules.helper;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.lannotia.core.utils.AppUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Listens for phone signal strength and service state changes
 */
public class PhoneListener extends PhoneStateListener {

    /**
     * Keyed by instance id; entries are added by getInstance and never removed in this class.
     */
    private static HashMap<String, PhoneListener> instances = new HashMap<String, PhoneListener>();

    private Context appContext;

    private SignalStrength latestStrength = null;
    private ServiceState latestService = null;
    private CellInfo latestInfo;

    private PhoneListener(Context context) {
        this.appContext = context;
        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // serviceStateListener is set by a field initializer, which runs before the constructor
        // body, so it already exists here.
        mTelephonyManager.listen(serviceStateListener, LISTEN_SERVICE_STATE);

        // each listen call replaces the listener's events, so register them together
        int events = LISTEN_SERVICE_STATE | LISTEN_SIGNAL_STRENGTHS;

        //requires COARSE_LOCATION
        if (AppUtils.checkCoarseLocationPermission(context)) {
            events |= LISTEN_CELL_INFO | LISTEN_CELL_LOCATION;
        }
        mTelephonyManager.listen(this, events);

    }

    public static PhoneListener getInstance(String instanceId, Context context) {
        // Null and empty ids both become "default", so getInstance(null, c), getInstance("", c)
        // and getDefault(c) return the same listener.
        String key = "";

        if (instanceId != null) {
            key = instanceId;
        }

        if (key.length() == 0) {
            key = "default";
        }

        // Only the first call for a key builds a listener; later calls return that listener and
        // ignore their own context.
        if (!instances.containsKey(key)) {
            PhoneListener instance = new PhoneListener(context);
            instances.put(key, instance);
        }

        return instances.get(key);

    }

    public static PhoneListener getDefault(Context context) {
        return getInstance("default", context);
    }

    PhoneStateListener serviceStateListener = new PhoneStateListener() {
        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            super.onServiceStateChanged(serviceState);
            latestService = serviceState;
        }
    };

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        latestStrength = signalStrength;
    }

    @Override
    public void onCellInfoChanged(List<CellInfo> cellInfo) {
        // Cell info and cell location updates are received but not stored.
        super.onCellInfoChanged(cellInfo);
    }

    @Override
    public void onCellLocationChanged(CellLocation location) {
        super.onCellLocationChanged(location);
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        this.latestService = serviceState;
    }

    public SignalStrength getSignalStrengths() {
        return latestStrength;
    }

    public ServiceState getServiceState() {
        return latestService;
    }
}
