package com.lannotia.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.lannotia.core.helpers.Reference;
import com.lannotia.diagnostics.modules.data.AppBatteryUsageList;
import com.lannotia.diagnostics.modules.data.AppInfoData;
import com.lannotia.diagnostics.modules.data.AppInstalledList;
import com.lannotia.diagnostics.modules.data.PingArgsData;
import com.lannotia.diagnostics.modules.data.SpeeTestArgs;
import com.lannotia.messages.datatype.DATETIME;
import com.lannotia.messages.datatype.DOUBLE;
import com.lannotia.messages.datatype.STRING_ASCII;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.sandy.core.DiagnosticsLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

@RunWith(RobolectricTestRunner.class)
public class BinTestsTest {

    private static <T> T exec(final DiagnosticsLink link, final String node, final Object args, T empty) throws Exception {
        final Reference<T> result = new Reference<T>(empty);
        assertEquals(node, 200, (int) link.call(() -> link.controller.exec(node, args, result, DiagnosticsLink.WAIT)));
        return result.get();
    }

    @Test
    public void tcpingReportsGoodInternet() throws Exception {
        DiagnosticsLink link = new DiagnosticsLink();
        ProxySelector system = ProxySelector.getDefault();
        // the server takes the tcping connect and, as the HTTP proxy, the captive-portal probe
        try (final LocalServer server = LocalServer.http(204, new byte[0])) {
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port())));
                }

                @Override
                public void connectFailed(URI uri, SocketAddress address, IOException e) {
                }
            });
            PingArgsData args = new PingArgsData();
            args.server = "127.0.0.1";
            args.port = server.port();
            args.timeoutSeconds = 5;

            // 2: no captive portal and the server answers
            assertEquals(2.0, exec(link, "bin/tests/net/tcping", args, new DOUBLE()).getData(), 0);
        } finally {
            ProxySelector.setDefault(system);
        }
    }

    @Test
    public void speedTestDownloadsFromTheServer() throws Exception {
        // bits per second
        assertTrue(downloadSpeed(512 * 1024, 1) > 0);
    }

    @Test
    public void aDownloadDoneWithinTheFirstSecondIsNotSpreadOverTheDuration() throws Exception {
        // all 64 KiB arrive in the first second: bits over that one second
        assertEquals(64 * 1024 * 8, downloadSpeed(64 * 1024, 3), 0);
    }

    @Test
    public void aSpeedTestServerThatNeverAnswersEndsWithNoSpeed() throws Exception {
        DiagnosticsLink link = new DiagnosticsLink();
        // the server takes the connection and says nothing
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            for (boolean upload : new boolean[]{false, true}) {
                SpeeTestArgs args = new SpeeTestArgs();
                args.fileURL = "https://127.0.0.1:" + silent.getLocalPort() + "/file.bin";
                args.iteration = 1;
                args.duration = 1;
                args.isUpload = upload;
                assertEquals(-1, exec(link, "/bin/tests/net/speed", args, new DOUBLE()).getData(), 0);
            }
        }
    }

    @Test
    public void anUploadOfDuration0EndsWithNoSpeed() throws Exception {
        DiagnosticsLink link = new DiagnosticsLink();
        SSLSocketFactory system = HttpsURLConnection.getDefaultSSLSocketFactory();
        try (LocalServer server = LocalServer.https(200, new byte[0])) {
            HttpsURLConnection.setDefaultSSLSocketFactory(LocalServer.trustingContext().getSocketFactory());
            SpeeTestArgs args = new SpeeTestArgs();
            args.fileURL = "https://127.0.0.1:" + server.port() + "/upload";
            args.iteration = 1;
            args.duration = 0;
            args.isUpload = true;
            assertEquals(-1, exec(link, "/bin/tests/net/speed", args, new DOUBLE()).getData(), 0);
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(system);
        }
    }

    private static double downloadSpeed(int bytes, int duration) throws Exception {
        DiagnosticsLink link = new DiagnosticsLink();
        SSLSocketFactory system = HttpsURLConnection.getDefaultSSLSocketFactory();
        try (LocalServer server = LocalServer.https(200, new byte[bytes])) {
            HttpsURLConnection.setDefaultSSLSocketFactory(LocalServer.trustingContext().getSocketFactory());
            SpeeTestArgs args = new SpeeTestArgs();
            args.fileURL = "https://127.0.0.1:" + server.port() + "/file.bin";
            args.iteration = 1;
            args.duration = duration;
            return exec(link, "/bin/tests/net/speed", args, new DOUBLE()).getData();
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(system);
        }
    }

    @Test
    public void topAndRecentlyInstalledApps() throws Exception {
        final DiagnosticsLink link = new DiagnosticsLink();
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.firstInstallTime = System.currentTimeMillis();
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.nonLocalizedLabel = "Game";
        shadowOf(link.app.getPackageManager()).installPackage(game);
        DATETIME since = new DATETIME();
        since.setData(new Date(game.firstInstallTime - 60000));

        AppInstalledList recent = exec(link, "/bin/tests/apps/recent-installed", since, new AppInstalledList());
        assertEquals(1, recent.apps.size());
        assertEquals("Game", recent.apps.get(0).name);

        // per-app battery use takes the privileged battery-stats permission
        final UINT_8 five = new UINT_8((byte) 5);
        final Reference<AppBatteryUsageList> top = new Reference<AppBatteryUsageList>(new AppBatteryUsageList());
        assertEquals(405, (int) link.call(() -> link.controller.exec("/bin/tests/apps/top-battery-usage", five, top, DiagnosticsLink.WAIT)));
    }

    @Test
    public void appExists() throws Exception {
        DiagnosticsLink link = new DiagnosticsLink();
        STRING_ASCII name = new STRING_ASCII();
        name.setData(link.app.getPackageName());

        AppInfoData app = exec(link, "/bin/app/exists", name, new AppInfoData());

        assertEquals(link.app.getPackageName(), app.packageName);
    }
}
