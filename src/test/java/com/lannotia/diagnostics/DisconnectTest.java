package com.lannotia.diagnostics;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lannotia.core.resources.ApPermissions;
import com.lannotia.diagnostics.messages.bearer.Disconnect;
import com.lannotia.messages.bearer.BearerMessage;
import com.lannotia.sandy.core.DiagnosticsLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisconnectTest {

    private static void broadcastDisconnect(DiagnosticsLink link, boolean remoteControlOnly) {
        Intent disconnect = new Intent("lannotia.remotecontrolcomm").putExtra("operation", "disconnect")
                .setPackage(link.app.getPackageName());
        if (remoteControlOnly) {
            disconnect.putExtra("rc_only", true);
        }
        link.app.sendBroadcast(disconnect, ApPermissions.getAppPermission());
    }

    @Test
    public void theDisconnectBroadcastEndsTheSession() throws Exception {
        final DiagnosticsLink link = new DiagnosticsLink();

        broadcastDisconnect(link, false);

        final BearerMessage[] sent = new BearerMessage[1];
        link.await(() -> (sent[0] = link.controller.getMessage()) != null);
        assertTrue(String.valueOf(sent[0]), sent[0] instanceof Disconnect.DisconnectRequest);
    }

    @Test
    public void aDisconnectForTheRemoteControlOnlyLeavesDiagnostics() throws Exception {
        DiagnosticsLink link = new DiagnosticsLink();

        broadcastDisconnect(link, true);

        link.settle();
        assertNull(link.controller.getMessage());
    }
}
