package com.dortatix.framework.services.packagemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.dortatix.framework.kernel.KernelTestSupport;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageManagerTest {

    private static final String SERVICE = "packageManager";

    @Test
    public void listsPackagesAndAppliesAnUpdateFromTheServer() throws Exception {
        File[] app = new File[1];
        KernelTestSupport.startKernel(context -> {
            app[0] = installShop(context);
            Files.write(new File(app[0], "old.js").toPath(), "old".getBytes());
        });

        JSONObject list = (JSONObject) KernelTestSupport.call(SERVICE, IPC.protocol.request.LIST_APPS, null).value();
        assertEquals("shop", list.getJSONArray("installedApps").getJSONObject(0).getString("name"));
        JSONObject name = new JSONObject().put("packageName", "shop");
        JSONObject info = (JSONObject) KernelTestSupport.call(SERVICE, IPC.protocol.request.GET_PACKAGE_INFO, name).value();
        assertEquals("index.html", info.getJSONObject("packageInfo").getString("entry"));
        assertEquals(null, KernelTestSupport.call(SERVICE, IPC.protocol.request.GET_PACKAGE_INFO,
                new JSONObject().put("packageName", "none")).reason());
        assertEquals("missingParams", KernelTestSupport.call(SERVICE, IPC.protocol.request.GET_PACKAGE_INFO, new JSONObject()).reason());

        assertTrue(applyUpdate(zipOf((byte) 7), new JSONArray().put("old.js")));
        assertArrayEquals(new byte[]{7}, Files.readAllBytes(new File(app[0], "img/new.png").toPath()));
        assertFalse(new File(app[0], "old.js").exists());
        assertFalse(new File(app[0].getParentFile(), "update.zip").exists());
        JSONObject descriptor = (JSONObject) KernelTestSupport.call(SERVICE, IPC.protocol.request.GET_DESCRIPTOR, name).value();
        assertEquals(2, descriptor.getJSONObject("descriptor").getInt("v"));
    }

    private static File installShop(Context context) throws Exception {
        File app = new File(context.getFilesDir(), "applications/shop");
        app.mkdirs();
        Files.write(new File(app, "package.json").toPath(),
                "{\"name\":\"shop\",\"version\":\"1.0.0\",\"main\":\"index.html\"}".getBytes());
        Files.write(new File(app, "mcepackagedesc").toPath(), "{\"v\":1}".getBytes());
        return app;
    }

    /** Serves the zip on 127.0.0.1 and applies it to "shop" as the page's APPLY_CHANGES does. */
    private static boolean applyUpdate(byte[] zip, JSONArray deleteList) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update.zip", exchange -> {
            exchange.sendResponseHeaders(200, zip.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(zip);
            }
        });
        server.start();
        try {
            JSONObject changes = new JSONObject()
                    .put("packageName", "shop")
                    .put("updatePath", "http://127.0.0.1:" + server.getAddress().getPort() + "/update.zip")
                    .put("deleteList", deleteList)
                    .put("packageDescriptor", new JSONObject().put("v", 2));
            JSONObject applied = (JSONObject) KernelTestSupport.call(SERVICE, IPC.protocol.request.APPLY_CHANGES, changes).value();
            return applied.getBoolean("result");
        } finally {
            server.stop(0);
        }
    }

    private static byte[] zipOf(byte content) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("img/new.png"));
            out.write(new byte[]{content});
            out.closeEntry();
        }
        return zip.toByteArray();
    }

    @Test
    public void anUpdateReplacesAZipLeftByAnEarlierUpdate() throws Exception {
        File[] app = new File[1];
        KernelTestSupport.startKernel(context -> {
            app[0] = installShop(context);
            // an earlier update's zip, left behind
            Files.write(new File(app[0].getParentFile(), "update.zip").toPath(), zipOf((byte) 1));
        });
        assertTrue(applyUpdate(zipOf((byte) 7), new JSONArray()));
        assertArrayEquals(new byte[]{7}, Files.readAllBytes(new File(app[0], "img/new.png").toPath()));
    }

    @Test
    public void anUpdateTheServerDoesNotSendIsNotReportedApplied() throws Exception {
        KernelTestSupport.startKernel(PackageManagerTest::installShop);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update.zip", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            JSONObject changes = new JSONObject()
                    .put("packageName", "shop")
                    .put("updatePath", "http://127.0.0.1:" + server.getAddress().getPort() + "/update.zip")
                    .put("deleteList", new JSONArray())
                    .put("packageDescriptor", new JSONObject().put("v", 2));
            assertNull(KernelTestSupport.call(SERVICE, IPC.protocol.request.APPLY_CHANGES, changes).reason());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void answersAboutTheDeviceApps() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        PackageInfo system = new PackageInfo();
        system.packageName = "com.example.system";
        system.applicationInfo = new ApplicationInfo();
        system.applicationInfo.packageName = system.packageName;
        system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(context.getPackageManager()).installPackage(system);
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        shadowOf((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName("com.example.mdm", "com.example.mdm.Admin"));
        shadowOf(AccountManager.get(context)).addAccount(new Account("me", "com.example.mail"));
        KernelTestSupport.startKernel();

        JSONObject systemApp = new JSONObject().put("packageName", "com.example.system");
        assertEquals(true, KernelTestSupport.call(SERVICE, IPC.protocol.request.IS_SYSTEM_APP, systemApp).value());
        assertFalse(((String) KernelTestSupport.call(SERVICE, IPC.protocol.request.GET_APP_ICON, systemApp).value()).isEmpty());
        assertEquals(context.getPackageName(), KernelTestSupport.call(SERVICE, IPC.protocol.request.GET_PACKAGE_NAME, null).value());
        assertEquals(true, KernelTestSupport.call(SERVICE, IPC.protocol.request.IS_DEVICE_SECURED, null).value());
        assertEquals(true, KernelTestSupport.call(SERVICE, IPC.protocol.request.IS_ADMIN_ENABLED,
                new JSONObject().put("packageName", "com.example.mdm")).value());

        JSONObject accounts = new JSONObject().put("packageNames", new JSONArray().put("example.mail"));
        shadowOf(context).denyPermissions(Manifest.permission.READ_CONTACTS);
        assertEquals("missingPermission", KernelTestSupport.call(SERVICE, IPC.protocol.request.GET_ACCOUNT_BY_PACKAGE_NAME, accounts).reason());
        shadowOf(context).grantPermissions(Manifest.permission.READ_CONTACTS);
        assertEquals(true, KernelTestSupport.call(SERVICE, IPC.protocol.request.GET_ACCOUNT_BY_PACKAGE_NAME, accounts).value());

        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = "com.example.system";
        process.pkgList = new String[]{"com.example.system"};
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        JSONArray running = (JSONArray) KernelTestSupport.call(SERVICE, IPC.protocol.request.GET_RUNNING_SERVICES, null).value();
        assertEquals(1, running.length());
    }
}
