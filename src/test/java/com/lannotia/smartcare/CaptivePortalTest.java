package com.lannotia.smartcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Job: the captive-portal check of NetReceiver and NetService against a portal on 127.0.0.1 (the
 * system proxy setting carries the probe there): the "Wi-Fi connection" notification when the
 * portal answers, none when it answers 204.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class CaptivePortalTest {

    private final DhApp dh = new DhApp();
    private final NotificationManager notifications =
            (NotificationManager) dh.app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ProxySelector previousSelector = ProxySelector.getDefault();
    private HttpServer portal;
    private volatile int answer;

    @Before
    public void setUp() throws Exception {
        portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        portal.createContext("/", exchange -> {
            if (answer != 204) {
                exchange.getResponseHeaders().add("Location", "http://127.0.0.1/login");
            }
            exchange.sendResponseHeaders(answer, -1);
            exchange.close();
        });
        portal.start();
        // the system proxy setting carries the probe of clients3.google.com to the portal
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, portal.getAddress());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList("clients3.google.com".equals(uri.getHost()) ? proxy : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) dh.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    @After
    public void tearDown() {
        dh.stop();
        ProxySelector.setDefault(previousSelector);
        portal.stop(0);
    }

    @Test
    public void netReceiverNotifiesForAPortalAndNotForOpenInternet() throws Exception {
        answer = 302;
        connectivityChanged();
        assertTrue(dh.await(() -> shadowOf(notifications).getNotification(1) != null, 20000));
        assertEquals("Wi-Fi connection", shadowOf(shadowOf(notifications).getNotification(1)).getContentTitle());

        answer = 204;
        connectivityChanged();
        assertTrue(dh.await(() -> shadowOf(notifications).getNotification(1) == null, 20000));

        // the notification's "Don't show again" button: no more checks
        dh.app.sendBroadcast(new Intent(dh.app, NetReceiver.class).setAction("captive"));
        dh.idle();
        answer = 302;
        connectivityChanged();
        dh.await(() -> false, 1000);
        assertNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void acceptedProactiveAlertsStartNetServiceWhoseCheckNotifies() throws Exception {
        dh.start();
        // the user accepted the proactive alerts for this version (analytics event 310 with 1)
        dh.app.getSharedPreferences("ANALYTICS", Context.MODE_PRIVATE).edit()
                .putStringSet("310v4", new HashSet<>(Arrays.asList("1:310", "2:1.0", "3:0", "4:v4"))).commit();
        JSONObject reply = dh.runScript("com.lannotia.att.devicehelp.skripts.analytics.ProactiveAlertStatus",
                "{\"version\":\"v4\"}");
        assertTrue(new JSONObject(reply.getString("output")).getBoolean("enable"));
        Intent started = null;
        for (Intent next; (next = shadowOf(dh.app).getNextStartedService()) != null; ) {
            if (NetService.class.getName().equals(next.getComponent().getClassName())) {
                started = next;
            }
        }
        NetService service = dh.startService(NetService.class, started);

        answer = 302;
        service.new NetWorkChangeReceiver().onReceive(dh.app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(dh.await(() -> shadowOf(notifications).getNotification(1) != null, 20000));
    }

    private void connectivityChanged() {
        dh.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(dh.app.getPackageName()));
        dh.idle();
    }
}
