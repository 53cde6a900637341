package com.lannotia.diagnostics;

import static com.lannotia.diagnostics.DeviceNodesTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.Manifest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.lannotia.diagnostics.modules.data.ActiveWifiInfoData;
import com.lannotia.diagnostics.modules.data.BluetoothDeviceInfoData;
import com.lannotia.diagnostics.modules.data.SimInfoData;
import com.lannotia.diagnostics.modules.data.WifiStateData;
import com.lannotia.diagnostics.modules.objects.dev.radio.bluetooth.BluetoothStateInfo;
import com.lannotia.diagnostics.modules.objects.dev.radio.wifi.WifiStateInfo;
import com.lannotia.messages.datatype.STRING_UNICODE;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.sandy.core.DiagnosticsLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RadioNodesTest {

    @Test
    public void bluetoothWifiAndBaseband() throws Exception {
        final DiagnosticsLink link = new DiagnosticsLink();
        BluetoothAdapter adapter = link.app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        shadowOf(adapter).setAddress("00:11:22:33:44:55");
        BluetoothDevice headset = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:FF");
        shadowOf(headset).setName("Headset");
        shadowOf(headset).setBluetoothClass(new BluetoothClass(BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES));
        shadowOf(adapter).setBondedDevices(Collections.singleton(headset));
        TelephonyManager telephony = (TelephonyManager) link.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperator("310410");
        shadowOf(telephony).setSimOperatorName("Carrier");

        // bluetooth: turn it on, read it back, its address and the bonded devices
        final UINT_8 on = new UINT_8((byte) BluetoothStateInfo.BluetoothState.On.ordinal());
        assertEquals(StatusCodes.Completed, link.set("/dev/radio/bluetooth/state", on));
        assertEquals(BluetoothStateInfo.BluetoothState.On.ordinal(), get(link, "/dev/radio/bluetooth/state", new UINT_8()).getData().intValue());
        assertEquals("00:11:22:33:44:55", get(link, "/dev/radio/bluetooth/address", new STRING_UNICODE()).getData());
        assertEquals(Arrays.asList("Headset"), Arrays.asList(link.call(() -> link.controller.getAttributes("/dev/radio/bluetooth/devices", DiagnosticsLink.WAIT))));
        BluetoothDeviceInfoData device = get(link, "/dev/radio/bluetooth/devices/Headset/info", new BluetoothDeviceInfoData());
        assertEquals("AA:BB:CC:DD:EE:FF", device.address);
        assertEquals(BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES, device.deviceClass);

        // wifi: turn it off and read the state back
        final UINT_8 disabled = new UINT_8((byte) WifiStateInfo.WifiState.Disabled.ordinal());
        assertEquals(StatusCodes.Completed, link.set("/dev/radio/wifi/state", disabled));
        assertFalse(link.app.getSystemService(WifiManager.class).isWifiEnabled());
        assertEquals(WifiStateInfo.WifiState.Disabled.ordinal(), get(link, "/dev/radio/wifi/state", new WifiStateData()).state);

        // baseband: the SIM
        SimInfoData sim = get(link, "/dev/radio/baseband/sim/info", new SimInfoData());
        assertEquals("310", sim.mcc);
        assertEquals("410", sim.mnc);
        assertEquals("Carrier", sim.operatorName);
    }

    @Test
    public void bondedDeviceWithoutName() throws Exception {
        final DiagnosticsLink link = new DiagnosticsLink();
        BluetoothAdapter adapter = link.app.getSystemService(BluetoothManager.class).getAdapter();
        BluetoothDevice headset = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:FF");
        shadowOf(headset).setName("Headset");
        shadowOf(headset).setBluetoothClass(new BluetoothClass(BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES));
        // a device just paired, whose name is not known yet
        shadowOf(adapter).setBondedDevices(new java.util.LinkedHashSet<>(Arrays.asList(
                ShadowBluetoothDevice.newInstance("11:22:33:44:55:66"), headset)));

        assertEquals(Arrays.asList("Headset"), Arrays.asList(link.call(() -> link.controller.getAttributes("/dev/radio/bluetooth/devices", DiagnosticsLink.WAIT))));
        assertEquals("AA:BB:CC:DD:EE:FF", get(link, "/dev/radio/bluetooth/devices/Headset/info", new BluetoothDeviceInfoData()).address);
    }

    @Test
    public void savedNetworkInScanIsListed() throws Exception {
        final DiagnosticsLink link = new DiagnosticsLink();
        shadowOf(link.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiManager wifi = link.app.getSystemService(WifiManager.class);
        // a network saved the usual way: by name, with no fixed BSSID
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        wifi.addNetwork(home);
        ScanResult seen = new ScanResult();
        seen.SSID = "Home";
        seen.BSSID = "aa:bb:cc:00:11:22";
        seen.capabilities = "[WPA2-PSK-CCMP][ESS]";
        seen.level = -50;
        shadowOf(wifi).setScanResults(Collections.singletonList(seen));

        assertEquals(Arrays.asList("Home"), Arrays.asList(link.call(() -> link.controller.getAttributes("/dev/radio/wifi/list", DiagnosticsLink.WAIT))));
    }

    @Test
    public void voiceRoutedWifiNeverSet() throws Exception {
        final DiagnosticsLink link = new DiagnosticsLink();

        assertEquals(0, get(link, "/dev/radio/wifi/voice", new UINT_8()).getData().intValue());
    }

    /** WifiManager as Android before 8 answers it: no configured-networks list (null) while Wi-Fi is off. */
    @Implements(WifiManager.class)
    public static class ShadowWifiOffManager extends ShadowWifiManager {
        @Implementation
        protected List<WifiConfiguration> getConfiguredNetworks() {
            return isWifiEnabled() ? super.getConfiguredNetworks() : null;
        }
    }

    @Test
    @Config(shadows = ShadowWifiOffManager.class)
    public void activeWifiWhileWifiOff() throws Exception {
        final DiagnosticsLink link = new DiagnosticsLink();
        link.app.getSystemService(WifiManager.class).setWifiEnabled(false);

        assertEquals("OFF", get(link, "/dev/radio/wifi/active", new ActiveWifiInfoData()).connectionState);
    }
}
