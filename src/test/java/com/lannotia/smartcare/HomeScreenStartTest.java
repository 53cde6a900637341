package com.lannotia.smartcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.lannotia.smartcare.sandra.SandraService;
import com.lannotia.smartcare.sandra.ValetApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job: the app starts from its manifest: ValetApplication seeds SCUEPrefs from bundle.prop, the
 * launcher DeviceHelpHome opens, loads the home page and binds SandraService.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class HomeScreenStartTest {

    private final DhApp dh = new DhApp();

    @After
    public void tearDown() {
        dh.stop();
    }

    @Test
    public void launcherOpensTheHomePageAndBindsTheScriptService() throws Exception {
        assertTrue(dh.app instanceof ValetApplication);
        SharedPreferences scue = dh.app.getSharedPreferences("SCUEPrefs", Context.MODE_PRIVATE);
        assertEquals("file:///android_asset", scue.getString("scue.source.key", null));
        assertEquals("1.0", scue.getString("version.key", null));

        assertTrue(dh.start() instanceof DeviceHelpHome);

        WebView home = dh.webView();
        assertEquals("file:///android_asset/scue/default.html", home.getUrl());
        assertEquals("Device Help", home.getTitle());
        assertNotNull(dh.runningService(SandraService.class));
        // the page is told that the app is in front
        assertTrue(dh.page().getScripts().contains("onForeground()"));
    }
}
