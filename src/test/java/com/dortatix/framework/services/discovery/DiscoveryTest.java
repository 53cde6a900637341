package com.dortatix.framework.services.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Looper;

import com.dortatix.framework.kernel.KernelTestSupport;
import com.dortatix.framework.services.transfer.ShadowP2pManager;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowP2pManager.class)
public class DiscoveryTest {

    private static JSONObject wifiDirect() throws Exception {
        return new JSONObject().put("discoveryMethods", new JSONArray()
                .put(new JSONObject().put("method", "wifidirect").put("params", new JSONObject().put("timeout", 0))));
    }

    @Test
    public void discoverableDiscoverAndManifest() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        KernelTestSupport.startKernel();

        JSONObject supported = (JSONObject) KernelTestSupport.call("discovery",
                IPC.protocol.request.GET_SUPPORTED_DISCOVERY_METHODS, null).value();
        JSONObject method = supported.getJSONArray("supportedDiscoveryMethods").getJSONObject(0);
        assertEquals("wifidirect", method.getString("discoveryMethod"));
        assertTrue(method.getBoolean("available"));

        JSONObject manifest = (JSONObject) KernelTestSupport.call("discovery", IPC.protocol.request.GET_SERVICE_MANIFEST, null).value();
        assertEquals(9898, manifest.getJSONArray("transfer").getJSONObject(0).getJSONObject("connectionInfo").getInt("port"));

        // discoverable until the client stops it
        KernelTestSupport.Call discoverable = KernelTestSupport.call("discovery", IPC.protocol.request.SET_DISCOVERABLE, wifiDirect());
        JSONObject initiated = (JSONObject) discoverable.events(1).get(0);
        assertEquals("initiated", initiated.getString("name"));
        assertEquals("success", initiated.getJSONObject("data").getString("errorCode"));
        discoverable.promise.sendNotification(new JSONObject().put("name", "stop"));
        discoverable.value();

        // discover: a peer in the peer list that advertises the service is reported
        KernelTestSupport.Call discover = KernelTestSupport.call("discovery", IPC.protocol.request.DISCOVER,
                wifiDirect().put("filter", new JSONArray()));
        KernelTestSupport.waitFor(ShadowP2pManager::listening);
        WifiP2pDevice peer = new WifiP2pDevice();
        peer.deviceAddress = "02:00:00:00:00:01";
        peer.deviceName = "peer";
        ShadowP2pManager.peersAre(context, peer);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowP2pManager.peerAdvertises(peer, "_mceDiscoveryService",
                Collections.singletonMap("serviceInformation", "{\"transfer\":[]}"));
        JSONObject discovered = (JSONObject) discover.events(1).get(0);
        assertEquals("discovered", discovered.getString("name"));
        JSONObject found = discovered.getJSONArray("data").getJSONObject(0);
        assertEquals(peer.deviceAddress, found.getString("deviceAddress"));
        assertTrue(found.getJSONObject("serviceInformation").has("transfer"));
        discover.promise.sendNotification(new JSONObject().put("name", "stop"));
        discover.value();
    }
}
