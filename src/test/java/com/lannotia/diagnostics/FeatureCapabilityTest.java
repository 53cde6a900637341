package com.lannotia.diagnostics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Build;

import com.lannotia.diagnostics.messages.bearer.FeatureCapability;
import com.lannotia.sandy.core.DiagnosticsLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class FeatureCapabilityTest {

    @Test
    public void replyCarriesDeviceOsAndCases() throws Exception {
        final DiagnosticsLink link = new DiagnosticsLink();
        assertEquals("case-1", link.call(() -> link.controller.openCase("case-1")));

        FeatureCapability.FeatureCapabilityData data = link.call(() -> link.controller.requestFeatureCapability());

        assertNotNull("no reply", data);
        assertEquals(Build.MANUFACTURER, data.device.manufacturer);
        assertEquals(Build.MODEL, data.device.model);
        assertEquals("Android", data.os.name);
        assertEquals(Build.VERSION.RELEASE, data.os.version);
        assertArrayEquals(new String[] {"case-1"}, data.cases);
    }

    @Test
    public void modelNameWithAmpersand() throws Exception {
        ShadowBuild.setModel("AT&T Radiant Core");
        final DiagnosticsLink link = new DiagnosticsLink();
        assertEquals("case-1", link.call(() -> link.controller.openCase("case-1")));

        FeatureCapability.FeatureCapabilityData data = link.call(() -> link.controller.requestFeatureCapability());

        assertNotNull("no reply", data);
        assertEquals("AT&T Radiant Core", data.device.model);
    }
}
