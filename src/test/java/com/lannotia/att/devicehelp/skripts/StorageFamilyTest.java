package com.lannotia.att.devicehelp.skripts;

import static com.lannotia.att.devicehelp.skripts.Skripts.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.lannotia.smartcare.DhApp;
import com.lannotia.smartcare.PageWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Job: the storage family run by name (details, low-storage flag and probe, cache and junk files
 * found and cleared), on the volumes, files and app cache the device holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class StorageFamilyTest {

    private final DhApp dh = new DhApp();

    @After
    public void tearDown() {
        dh.stop();
    }

    private static File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    @Test
    public void detailsFlagJunkAndCacheFollowTheDevice() throws Exception {
        // internal storage with 50 blocks free (under a tenth), 3000 bytes of downloads
        File root = new File(dh.app.getFilesDir(), "sdcard");
        write(new File(root, "Download/a.bin"), 3000);
        ShadowStatFs.registerStats(root, 1000, 50, 50);
        shadowOf(dh.app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolume("primary",
                root, root, "Internal storage", true, false, true, false, false, 0, Process.myUserHandle(),
                null, null, "mounted"));
        StorageStats stats = new StorageStats();
        stats.cacheBytes = 1234;
        shadowOf((StorageStatsManager) dh.app.getSystemService(Context.STORAGE_STATS_SERVICE)).addStorageStats(
                StorageManager.UUID_DEFAULT, dh.app.getPackageName(), Process.myUserHandle(), stats);
        File log = write(new File(Environment.getExternalStorageDirectory(), "logs/crash.log"), 500);
        dh.start();

        JSONObject details = run(dh, "storage.GetStorageDetails", "{}", 200).getJSONObject("storageDetails").getJSONObject("value");
        assertEquals(50L * ShadowStatFs.BLOCK_SIZE, details.getLong("internalMemoryFree"));
        assertEquals(3000, details.getLong("downloads"));
        assertFalse(details.getBoolean("isSdCardInstalled"));

        assertTrue(run(dh, "storage.GetStorageFlag", "{}", 200).getBoolean("flag"));
        JSONObject probe = run(dh, "storage.Probe", "{}", 200);
        assertTrue(probe.getBoolean("flag"));
        assertEquals(50L * ShadowStatFs.BLOCK_SIZE, probe.getLong("freeSpace"));

        assertEquals(1234, run(dh, "storage.GetTotalCacheSize", "{}", 200).getJSONObject("totalCacheSize")
                .getJSONObject("value").getLong("totalCacheSize"));
        JSONObject junk = run(dh, "storage.GetJunkFiles", "{}", 200);
        assertEquals(1234 + 500, junk.getLong("junkFilesSize"));
        run(dh, "storage.ClearJunkFiles", "{\"junkFilesInfoList\":" + junk.getJSONArray("junkFilesInfoList") + "}", 200);
        assertFalse(log.exists());
    }

    @Test
    public void unusedAppsWithoutUsageAccessIsReportedAsFailed() throws Exception {
        // the user has not given the app usage access
        shadowOf(dh.app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), dh.app.getPackageName(), AppOpsManager.MODE_IGNORED);
        dh.start();

        run(dh, "storage.GetUnusedApps", "{}", 420);
    }
}
