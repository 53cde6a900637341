package com.lannotia.diagnostics;

import static com.lannotia.diagnostics.DeviceNodesTest.get;
import static org.junit.Assert.assertEquals;

import com.lannotia.diagnostics.modules.data.DisplayInfoData;
import com.lannotia.messages.datatype.UINT_32;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.messages.datatype.unsigned.UnsignedInteger;
import com.lannotia.sandy.core.DiagnosticsLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DisplayNodesTest {

    @Test
    public void brightnessTimeoutAndDisplays() throws Exception {
        final DiagnosticsLink link = new DiagnosticsLink();
        final UINT_32 brightness = new UINT_32();
        brightness.setData(new UnsignedInteger(120));
        final UINT_32 timeout = new UINT_32();
        timeout.setData(new UnsignedInteger(60000));

        assertEquals(StatusCodes.Completed, link.set("/dev/display/brightness/value", brightness));
        assertEquals(120, get(link, "/dev/display/brightness/value", new UINT_32()).getData().longValue());
        assertEquals(StatusCodes.Completed, link.set("/dev/display/screen-timeout/value", timeout));
        assertEquals(60000, get(link, "/dev/display/screen-timeout/value", new UINT_32()).getData().longValue());

        assertEquals(Arrays.asList("0"), Arrays.asList(link.call(() -> link.controller.getAttributes("/dev/display/devices", DiagnosticsLink.WAIT))));
        DisplayInfoData display = get(link, "/dev/display/devices/0", new DisplayInfoData());
        assertEquals(0, display.id);
        assertEquals(link.app.getResources().getDisplayMetrics().widthPixels, display.width);
    }

    @Test
    public void autoBrightnessOnOutdoorModeDevice() throws Exception {
        ShadowBuild.setModel("SM-J320A");
        final DiagnosticsLink link = new DiagnosticsLink();

        assertEquals(StatusCodes.Completed, link.set("/dev/display/auto-brightness", new UINT_8(true)));
        assertEquals(1, get(link, "/dev/display/auto-brightness", new UINT_8()).getData().intValue());
    }
}
