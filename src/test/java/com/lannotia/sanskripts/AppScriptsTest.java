package com.lannotia.sanskripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Collections;

/**
 * Jobs: the apps, storage and work families (sanskripts.sandy.apps, .storage, .work) run by name
 * against the apps, volumes and users the device holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.lannotia.smartcare.PageWebView.class)
public class AppScriptsTest {

    private static final String SANDY = "com.lannotia.sanskripts.sandy.";
    private static final String GAME = "com.example.game";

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
    public void apps() throws Exception {
        PackageInfo game = new PackageInfo();
        game.packageName = GAME;
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = GAME;
        game.applicationInfo.nonLocalizedLabel = "Game";
        shadowOf(scripts.dh.app.getPackageManager()).installPackage(game);
        int installed = scripts.out(SANDY + "storage.GetInstalledApps", "{}").getInt("count");
        assertTrue(installed > 0);
        assertEquals(installed, scripts.out(SANDY + "apps.GetUserInstalled", "{}").getInt("count"));

        shadowOf(scripts.dh.app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(GAME, 4321, new String[]{GAME})));
        assertEquals(200, scripts.run(SANDY + "apps.TerminateApp", "{\"appName\":\"" + GAME + "\"}").getInt("status"));
        assertEquals(GAME, shadowOf(scripts.dh.app.getSystemService(ActivityManager.class)).getBackgroundPackage());

        // the Wi-Fi settings page (LaunchId.WiFiSettings)
        shadowOf(scripts.dh.app).clearNextStartedActivities();
        assertEquals(200, scripts.run(SANDY + "apps.Launcher", "{\"id\":7}").getInt("status"));
        Intent started = shadowOf(scripts.dh.app).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started.getAction());
    }

    @Test
    public void storage() throws Exception {
        File root = new File(scripts.dh.app.getFilesDir(), "sdcard");
        root.mkdirs();
        ShadowStatFs.registerStats(root, 1000, 400, 400);
        shadowOf(scripts.dh.app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolume("primary",
                root, root, "Internal storage", true, false, true, false, false, 0, Process.myUserHandle(),
                null, null, "mounted"));

        JSONObject info = scripts.out(SANDY + "storage.GetInternalStorageInfo", "{}").getJSONObject("info");
        assertEquals("primary", info.getString("name"));
        assertEquals(400L * ShadowStatFs.BLOCK_SIZE, info.getLong("free"));
        // the total is the volume's size rounded up to a disk size
        long total = info.getLong("total");
        assertTrue(total >= 1000L * ShadowStatFs.BLOCK_SIZE);
        assertEquals(Math.round(100.0 * (total - 400L * ShadowStatFs.BLOCK_SIZE) / total),
                scripts.out(SANDY + "storage.Probe", "{}").getLong("usage"));
        // no removable storage: no SD card to report
        assertEquals(404, scripts.run(SANDY + "storage.GetSdCardStorageInfo", "{}").getInt("status"));
    }

    @Test
    public void work() throws Exception {
        assertEquals("Owner", scripts.out(SANDY + "work.GetCurrentUserType", "{}").getJSONObject("userType").getString("value"));
        assertEquals("NOT_CONFIGURED", scripts.out(SANDY + "work.WorkProfileInfo", "{}").getJSONObject("result").getString("value"));
    }
}
