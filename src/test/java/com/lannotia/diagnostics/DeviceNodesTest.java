package com.lannotia.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.os.Build;

import com.lannotia.core.helpers.Reference;
import com.lannotia.diagnostics.modules.data.ClockInfoData;
import com.lannotia.diagnostics.modules.data.CpuCoreData;
import com.lannotia.diagnostics.modules.data.CpuInfoData;
import com.lannotia.diagnostics.modules.data.InternalMemoryData;
import com.lannotia.diagnostics.modules.data.OemInfoData;
import com.lannotia.diagnostics.modules.data.OsInfoData;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.sandy.core.DiagnosticsLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Get on the /dev nodes that describe the device: os, oem, clock, cpu, memory, security.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceNodesTest {

    static <T> T get(final DiagnosticsLink link, final String node, T empty) throws Exception {
        final Reference<T> out = new Reference<T>(empty);
        assertEquals(node, 200, (int) link.call(() -> link.controller.get(node, out, DiagnosticsLink.WAIT)));
        return out.get();
    }

    @Test
    public void osAndOem() throws Exception {
        DiagnosticsLink link = new DiagnosticsLink();

        OsInfoData os = get(link, "/dev/os", new OsInfoData());
        assertEquals("Android", os.osName);
        assertEquals(Build.VERSION.RELEASE, os.osVersion);

        OemInfoData oem = get(link, "/dev/oem", new OemInfoData());
        assertEquals(Build.MANUFACTURER, oem.manufacturer);
        assertEquals(Build.MODEL, oem.model);
    }

    @Test
    public void clock() throws Exception {
        DiagnosticsLink link = new DiagnosticsLink();
        long before = System.currentTimeMillis();

        ClockInfoData clock = get(link, "/dev/clock", new ClockInfoData());

        assertTrue(clock.epochTime >= before && clock.epochTime <= System.currentTimeMillis());
    }

    @Test
    public void cpu() throws Exception {
        DiagnosticsLink link = new DiagnosticsLink();

        assertEquals(Runtime.getRuntime().availableProcessors(), get(link, "/dev/cpu/core", new CpuCoreData()).cpuCore);
        // from /proc/cpuinfo: one "processor" entry per core
        assertTrue(get(link, "/dev/cpu/info", new CpuInfoData()).cpuCount > 0);
    }

    @Test
    public void everyProcessorHasANode() throws Exception {
        final DiagnosticsLink link = new DiagnosticsLink();
        long processors = Files.readAllLines(Paths.get("/proc/cpuinfo")).stream().filter(line -> line.startsWith("processor")).count();

        String[] nodes = link.call(() -> link.controller.getAttributes("/dev/cpu/list", DiagnosticsLink.WAIT));

        assertEquals(processors, Arrays.stream(nodes).filter(name -> name.startsWith("processor")).count());
    }

    @Test
    public void memory() throws Exception {
        DiagnosticsLink link = new DiagnosticsLink();

        InternalMemoryData memory = get(link, "/dev/memory/info", new InternalMemoryData());

        assertTrue(memory.free <= memory.total);
    }

    @Test
    public void security() throws Exception {
        final DiagnosticsLink link = new DiagnosticsLink();

        assertEquals(Arrays.asList("is-encrypted"), Arrays.asList(link.call(() -> link.controller.getAttributes("/dev/security", DiagnosticsLink.WAIT))));
        UINT_8 encrypted = get(link, "/dev/security/is-encrypted", new UINT_8());
        assertTrue(encrypted.getData() == 0 || encrypted.getData() == 1);
    }

    @Test
    public void fileBasedEncryptionIsEncrypted() throws Exception {
        final DiagnosticsLink link = new DiagnosticsLink();
        shadowOf(link.app.getSystemService(DevicePolicyManager.class))
                .setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER);

        assertEquals(1, get(link, "/dev/security/is-encrypted", new UINT_8()).getData().intValue());
    }
}
