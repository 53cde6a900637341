package com.lannotia.att.devicehelp.skripts;

import static com.lannotia.att.devicehelp.skripts.Skripts.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.lannotia.smartcare.DhApp;
import com.lannotia.smartcare.PageWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Job: the network and calling troubleshooters run by name (network Probe against the carrier
 * hosts, reached through the proxy setting the test points at 127.0.0.1; calling Probe) and the
 * Wi-Fi fix, on the radio, SIM and settings the device holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class NetworkFamilyTest {

    private final DhApp dh = new DhApp();
    private Internet internet;

    @After
    public void tearDown() throws Exception {
        dh.stop();
        internet.close();
    }

    /** An LTE signal of the given RSRP (dBm). */
    private static SignalStrength lte(int rsrp) {
        CellSignalStrengthLte lte = ReflectionHelpers.callConstructor(CellSignalStrengthLte.class,
                ClassParameter.from(int.class, -60), ClassParameter.from(int.class, rsrp), ClassParameter.from(int.class, -10),
                ClassParameter.from(int.class, 10), ClassParameter.from(int.class, 5), ClassParameter.from(int.class, 1));
        return ReflectionHelpers.callConstructor(SignalStrength.class,
                ClassParameter.from(CellSignalStrengthCdma.class, new CellSignalStrengthCdma()),
                ClassParameter.from(CellSignalStrengthGsm.class, new CellSignalStrengthGsm()),
                ClassParameter.from(CellSignalStrengthWcdma.class, new CellSignalStrengthWcdma()),
                ClassParameter.from(CellSignalStrengthTdscdma.class, new CellSignalStrengthTdscdma()),
                ClassParameter.from(CellSignalStrengthLte.class, lte),
                ClassParameter.from(CellSignalStrengthNr.class, new CellSignalStrengthNr()));
    }

    @Test
    public void probesFindWhatStopsTheConnectionAndWifiIsFixed() throws Exception {
        internet = new Internet();
        ContentResolver settings = dh.app.getContentResolver();
        Settings.Global.putInt(settings, Settings.Global.AIRPLANE_MODE_ON, 0);
        Settings.Global.putInt(settings, "wfc_ims_enabled", 0);
        ShadowTelephonyManager telephony = shadowOf(dh.app.getSystemService(TelephonyManager.class));
        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        telephony.setNetworkOperator("310410");
        telephony.setSimOperator("310410");
        telephony.setDataEnabled(true);
        telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        WifiManager wifi = dh.app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(false);
        dh.start();
        // delivered to the app's phone-state listener, as the radio reports it
        telephony.setSignalStrength(lte(-100));

        // the carrier hosts answer: nothing to fix
        JSONObject probe = run(dh, "network.Probe", "{}", 200);
        assertEquals(0, probe.getInt("networkStatus"));
        assertFalse(probe.getBoolean("flag"));

        // no internet, mobile data off: "enable airplane mode" first (122), mobile data flagged
        internet.up = false;
        telephony.setDataEnabled(false);
        probe = run(dh, "network.Probe", "{}", 200);
        assertEquals(122, probe.getInt("networkStatus"));
        assertTrue(probe.getBoolean("flag"));

        // airplane mode on: the Wi-Fi checks decide, and Wi-Fi is off (10); the Wi-Fi fix turns it on
        Settings.Global.putInt(settings, Settings.Global.AIRPLANE_MODE_ON, 1);
        assertEquals(10, run(dh, "network.Probe", "{}", 200).getInt("networkStatus"));
        run(dh, "network.EnableWiFi", "{}", 200);
        assertTrue(wifi.isWifiEnabled());

        // calling on Wi-Fi without Wi-Fi calling
        shadowOf(dh.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(10, run(dh, "calling.Probe", "{}", 200).getInt("callingstatus"));
    }
}
