package com.lannotia.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.lannotia.sandy.core.DiagnosticsLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherNodesTest {

    private static Intent launch(final DiagnosticsLink link, final String node) throws Exception {
        assertEquals(node, 200, (int) link.call(() -> link.controller.exec(node, DiagnosticsLink.WAIT)));
        return shadowOf(link.app).getNextStartedActivity();
    }

    @Test
    public void launchersOpenTheSettingsScreens() throws Exception {
        DiagnosticsLink link = new DiagnosticsLink();

        assertEquals(Settings.ACTION_WIFI_SETTINGS, launch(link, "/launcher/net/wifi-settings").getAction());
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, launch(link, "/launcher/net/data-roaming").getAction());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, launch(link, "/launcher/dev/battery/launcher-service").getAction());

        String app = link.app.getPackageName();
        Intent details = launch(link, "/launcher/apps/list/" + app + "/clearcache");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.parse("package:" + app), details.getData());
    }
}
