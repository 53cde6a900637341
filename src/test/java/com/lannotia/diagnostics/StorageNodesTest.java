package com.lannotia.diagnostics;

import static com.lannotia.diagnostics.DeviceNodesTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.lannotia.diagnostics.modules.data.StorageData;
import com.lannotia.diagnostics.modules.data.StorageVolumeData;
import com.lannotia.diagnostics.modules.data.TotalCacheData;
import com.lannotia.sandy.core.DiagnosticsLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StorageNodesTest {

    @Test
    public void volumesTheirUseAndTheCache() throws Exception {
        final DiagnosticsLink link = new DiagnosticsLink();
        File root = new File(link.app.getFilesDir(), "sdcard");
        File downloads = new File(root, "Download");
        downloads.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(downloads, "a.bin"))) {
            out.write(new byte[3000]);
        }
        ShadowStatFs.registerStats(root, 1000, 400, 400);
        shadowOf(link.app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolume("primary",
                root, root, "Internal storage", true, false, true, false, false, 0, Process.myUserHandle(),
                null, null, "mounted"));
        StorageStats stats = new StorageStats();
        stats.cacheBytes = 1234;
        shadowOf((StorageStatsManager) link.app.getSystemService(Context.STORAGE_STATS_SERVICE)).addStorageStats(
                StorageManager.UUID_DEFAULT, link.app.getPackageName(), Process.myUserHandle(), stats);

        assertEquals(Arrays.asList("primary"), Arrays.asList(link.call(() -> link.controller.getAttributes("/dev/storage/list", DiagnosticsLink.WAIT))));
        assertTrue(Arrays.asList(link.call(() -> link.controller.getAttributes("/dev/storage/list/primary", DiagnosticsLink.WAIT)))
                .containsAll(Arrays.asList("info", "volumes", "volumesWithoutApps")));

        StorageData info = get(link, "/dev/storage/list/primary/info", new StorageData());
        assertEquals("Internal storage", info.name);
        assertFalse(info.isRemovable);
        assertEquals(400L * ShadowStatFs.BLOCK_SIZE, info.free);

        StorageVolumeData volume = get(link, "/dev/storage/list/primary/volumesWithoutApps", new StorageVolumeData());
        assertEquals(3000, volume.downloads);

        assertEquals(1234, get(link, "/dev/storage/cache-size", new TotalCacheData()).totalCacheSize);
    }

    @Test
    public void cardOfExactly32GbIsReportedAs32Gb() throws Exception {
        final DiagnosticsLink link = new DiagnosticsLink();
        File card = new File(link.app.getFilesDir(), "card");
        card.mkdirs();
        ShadowStatFs.registerStats(card, (int) (32L * 1024 * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE), 1000, 1000);
        shadowOf(link.app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolume("card",
                card, card, "SD card", false, true, false, false, false, 0, Process.myUserHandle(),
                null, null, "mounted"));

        StorageData info = get(link, "/dev/storage/list/external-sd/info", new StorageData());
        assertEquals(32L * 1024 * 1024 * 1024, info.total);
    }
}
