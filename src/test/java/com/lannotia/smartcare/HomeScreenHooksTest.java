package com.lannotia.smartcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lannotia.smartcare.sandra.WebAppInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Job: the home screen's hooks: back goes to the page, power (dis)connection is told to the page,
 * mailto:, tel: and outside links leave to other apps while the app's own pages stay, and a
 * bringAppFront intent puts the focus on the page for TalkBack users.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class HomeScreenHooksTest {

    private final DhApp dh = new DhApp();

    @After
    public void tearDown() {
        dh.stop();
    }

    @Test
    public void backPowerLinksAndBringToFront() throws Exception {
        dh.start();
        List<String> scripts = dh.page().getScripts();

        dh.controller.get().onBackPressed();
        assertEquals("onBackPressed()", last(scripts));

        dh.app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        dh.idle();
        assertEquals("powerConnected(true)", last(scripts));
        dh.app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        dh.idle();
        assertEquals("powerConnected(false)", last(scripts));

        WebView web = dh.webView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:help@example.com"));
        Intent mail = shadowOf(dh.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@example.com", mail.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:611"));
        Intent call = shadowOf(dh.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:611", call.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.example.com/help"));
        assertEquals("https://www.example.com/help", shadowOf(dh.app).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "file:///android_asset/scue/default.html#battery"));
        assertEquals("file:///android_asset/scue/default.html#battery", web.getUrl());
        assertEquals(null, shadowOf(dh.app).getNextStartedActivity());

        AccessibilityManager accessibility = (AccessibilityManager) dh.app.getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(accessibility).setEnabled(true);
        shadowOf(accessibility).setTouchExplorationEnabled(true);
        dh.controller.newIntent(new Intent(dh.app, DeviceHelpHome.class).putExtra("bringAppFront", true));
        assertTrue(web.isFocused());
    }

    @Test
    public void mailAndCallLinksWithoutAnAppToTakeThem() throws Exception {
        dh.start();
        shadowOf(dh.app).checkActivities(true);
        WebView web = dh.webView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:help@example.com"));
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:611"));
        assertEquals("Device Help", web.getTitle());
    }

    @Test
    public void backAfterAHomeLinkShowsTheHomePage() throws Exception {
        dh.start();
        ((WebAppInterface) dh.page().getJavascriptInterface("smartcare")).openHomeLink("file:///android_asset/scue/guiderating.html");
        dh.idle();

        dh.controller.get().onBackPressed();
        assertEquals("file:///android_asset/scue/home.html", dh.webView().getUrl());
        assertEquals("Device Help", dh.webView().getTitle());
    }

    private static String last(List<String> scripts) {
        return scripts.get(scripts.size() - 1);
    }
}
