package com.lannotia.sanskripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Jobs: the network and radio families (sanskripts.sandy.network, .radio) run by name, their
 * answers read from, and their switches written to, the device's connectivity state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.lannotia.smartcare.PageWebView.class)
public class ConnectivityScriptsTest {

    private static final String NETWORK = "com.lannotia.sanskripts.sandy.network.";
    private static final String RADIO = "com.lannotia.sanskripts.sandy.radio.";

    private final SandyScripts scripts = new SandyScripts();

    @Before
    public void setUp() throws Exception {
        scripts.start();
    }

    @After
    public void tearDown() {
        scripts.stop();
    }

    @Test
    public void network() throws Exception {
        TelephonyManager telephony = scripts.dh.app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperator("310410");
        assertEquals("Ready", scripts.out(NETWORK + "GetSimInfo", "{}").getString("simState"));

        ConnectivityManager connectivity = scripts.dh.app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(scripts.dh.app.getSystemService(WifiManager.class)).setConnectionInfo(
                android.net.wifi.WifiInfo.class.cast(wifiInfo(-61)));
        JSONObject info = scripts.out(NETWORK + "GetNetworkInfo", "{}");
        assertEquals("Wifi", info.getString("activeNetwork"));
        assertEquals(-61, info.getInt("signalStrength"));

        // airplane mode: read it, and switch it as an app allowed to write secure settings
        Settings.Global.putInt(scripts.dh.app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        assertEquals("True", scripts.out(NETWORK + "GetAirplaneModeStatus", "{}").getString("isAirplaneModeEnabled"));
        scripts.privileged(Manifest.permission.WRITE_SECURE_SETTINGS, "android.permission.CONNECTIVITY_INTERNAL",
                "android.permission.NETWORK_SETTINGS", Manifest.permission.MODIFY_PHONE_STATE);
        assertEquals(200, scripts.run(NETWORK + "DisableAirplaneMode", "{}").getInt("status"));
        assertEquals(0, Settings.Global.getInt(scripts.dh.app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON));

        assertEquals(200, scripts.run(NETWORK + "DisableMobileData", "{}").getInt("status"));
        assertEquals("False", scripts.out(NETWORK + "GetMobileDataStatus", "{}").getString("isMobileDataEnabled"));
        assertEquals(200, scripts.run(NETWORK + "EnableMobileData", "{}").getInt("status"));
        assertEquals("True", scripts.out(NETWORK + "GetMobileDataStatus", "{}").getString("isMobileDataEnabled"));
        assertEquals(200, scripts.run(NETWORK + "EnableDataRoaming", "{}").getInt("status"));
        assertEquals("True", scripts.out(NETWORK + "GetDataRoamingStatus", "{}").getString("isDataRoamingEnabled"));
    }

    private static Object wifiInfo(int rssi) {
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(rssi);
        shadowOf(info).setSSID("Home");
        return info;
    }

    @Test
    public void radio() throws Exception {
        BluetoothAdapter adapter = scripts.dh.app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        shadowOf(adapter).setAddress("00:11:22:33:44:55");
        adapter.setName("Pixel");
        assertEquals(200, scripts.run(RADIO + "EnableBluetooth", "{}").getInt("status"));
        JSONObject bluetooth = scripts.out(RADIO + "GetBluetoothState", "{}");
        assertEquals("On", bluetooth.getString("state"));
        assertTrue(adapter.isEnabled());

        assertEquals(200, scripts.run(RADIO + "DisableWiFi", "{}").getInt("status"));
        assertFalse(scripts.dh.app.getSystemService(WifiManager.class).isWifiEnabled());
        assertEquals("Disabled", scripts.out(RADIO + "GetWifiState", "{}").getString("state"));
        assertEquals(200, scripts.run(RADIO + "EnableWiFi", "{}").getInt("status"));
        assertEquals("Enabled", scripts.out(RADIO + "GetWifiState", "{}").getString("state"));

        shadowOf(scripts.dh.app.getSystemService(WifiManager.class)).setConnectionInfo(
                android.net.wifi.WifiInfo.class.cast(wifiInfo(-70)));
        assertEquals(-70, scripts.out(RADIO + "GetWiFiInfo", "{}").getJSONObject("info").getInt("rssi"));
    }
}
