package com.dortatix.framework.services.transfer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.dortatix.framework.kernel.KernelTestSupport;

import java.net.InetAddress;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TestConnectionTest {

    @Test
    public void sourceReachesTargetWithItsMessage() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        ReflectionHelpers.callInstanceMethod(wifi, "setInetAddress",
                ReflectionHelpers.ClassParameter.from(InetAddress.class, InetAddress.getByName("127.0.0.1")));
        shadowOf(wifiManager).setConnectionInfo(wifi);
        KernelTestSupport.startKernel();

        // without Wi-Fi the target refuses at once
        wifiManager.setWifiEnabled(false);
        KernelTestSupport.call("transfer", IPC.request.TEST_CONNECTION, new JSONObject().put("isTarget", true)).reason();

        wifiManager.setWifiEnabled(true);
        KernelTestSupport.Call target = KernelTestSupport.call("transfer", IPC.request.TEST_CONNECTION,
                new JSONObject().put("isTarget", true));
        // the target hands out its link details a second later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        JSONObject link = (JSONObject) target.events(1).get(0);
        assertEquals("127.0.0.1", link.getJSONObject("details").getString("address"));
        Object sent = KernelTestSupport.call("transfer", IPC.request.TEST_CONNECTION,
                new JSONObject().put("isTarget", false).put("linkDetails", link)).value();
        assertEquals(sent, target.value());
    }
}
