package com.lannotia.diagnostics;

import static com.lannotia.diagnostics.DeviceNodesTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.provider.Settings;

import com.lannotia.messages.datatype.STRING_UNICODE;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.sandy.core.DiagnosticsLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NetNodesTest {

    @Test
    public void airplaneModeAutoSyncActiveNetworkAndUsage() throws Exception {
        final DiagnosticsLink link = new DiagnosticsLink();
        Settings.Global.putInt(link.app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        ContentResolver.setMasterSyncAutomatically(false);

        assertEquals(1, get(link, "/net/airplane-mode", new UINT_8()).getData().intValue());
        // switching it takes the privileged connectivity permission
        final UINT_8 off = new UINT_8(false);
        assertEquals(StatusCodes.NotSupported, link.set("/net/airplane-mode", off));

        final UINT_8 on = new UINT_8(true);
        assertEquals(StatusCodes.Completed, link.set("/net/auto-sync", on));
        assertTrue(ContentResolver.getMasterSyncAutomatically());

        assertTrue(Arrays.asList("Wifi", "Mobile", "Unknown").contains(
                get(link, "/net/active-network", new STRING_UNICODE()).getData()));
        assertTrue(Arrays.asList(link.call(() -> link.controller.getAttributes("/net/usage", DiagnosticsLink.WAIT)))
                .containsAll(Arrays.asList("wifi", "mobile", "apps")));
    }
}
