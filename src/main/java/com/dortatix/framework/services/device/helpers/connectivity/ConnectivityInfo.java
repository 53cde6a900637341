package com.dortatix.framework.services.device.helpers.connectivity;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.telephony.TelephonyManager;

/** The device's Wi-Fi connection, NFC and SIM state. */
public class ConnectivityInfo {

    public static final boolean m_IsDeviceBelowAndroidQ = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;

    private final Context m_ctxContext;

    public ConnectivityInfo(Context context) {
        m_ctxContext = context;
    }

    /** The current Wi-Fi connection (its IP address is 0 when not connected). */
    public static WifiInfo getWifiInfo(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
    }

    /** Whether the device has NFC and it is on. */
    public boolean GetNFCStatus(Context context) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        return adapter != null && adapter.isEnabled();
    }

    /** Whether a SIM card is inserted. */
    public boolean GetSimCardExistence() {
        TelephonyManager telephonyManager = (TelephonyManager) m_ctxContext.getSystemService(Context.TELEPHONY_SERVICE);
        int state = telephonyManager == null ? TelephonyManager.SIM_STATE_UNKNOWN : telephonyManager.getSimState();
        return state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN;
    }
}
