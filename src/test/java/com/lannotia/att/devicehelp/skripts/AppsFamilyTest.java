package com.lannotia.att.devicehelp.skripts;

import static com.lannotia.att.devicehelp.skripts.Skripts.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;

import com.lannotia.smartcare.DhApp;
import com.lannotia.smartcare.PageWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job: the apps family run by name (settings pages by launch id, the shortcuts the app's bundle
 * lists, uninstall), and the input rule the families rest on: fields a script's input leaves out
 * keep the values its In starts with (UninstallApp silent, PlayGuide's analytics data).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class AppsFamilyTest {

    private final DhApp dh = new DhApp();

    @After
    public void tearDown() {
        dh.stop();
    }

    private String startedAction() {
        return shadowOf(dh.app).getNextStartedActivity().getAction();
    }

    @Test
    public void launchersShortcutsAndUninstall() throws Exception {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        shadowOf(dh.app.getPackageManager()).installPackage(game);
        dh.start();

        run(dh, "apps.Launcher", "{\"id\":7}", 200);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, startedAction());
        // app info (through /launcher/apps/list/<package>/clearcache): the details screen of the app named
        run(dh, "apps.Launcher", "{\"id\":3,\"args\":[{\"key\":\"packageName\",\"value\":\"com.example.game\"}]}", 200);
        Intent details = shadowOf(dh.app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.parse("package:com.example.game"), details.getData());
        run(dh, "apps.Launcher", "{\"id\":5}", 200);
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, startedAction());
        // shortcut 1 of the bundle's app_shortcuts
        run(dh, "apps.Shortcuts", "{\"launchtype\":1}", 200);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, startedAction());
        run(dh, "apps.Shortcuts", "{\"launchtype\":99}", 404);

        // silent by default: the app may not delete packages, so nothing asks the user
        run(dh, "apps.UninstallApp", "{\"appName\":\"com.example.game\"}", 405);
        assertNull(shadowOf(dh.app).getNextStartedActivity());
        // a guide that is not there is not posted (the analytics data left out is empty)
        run(dh, "guides.PlayGuide", "{\"guideId\":\"guide-gone\"}", 420);
    }
}
