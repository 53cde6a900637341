package com.lannotia.sandy.core;

import static com.lannotia.sandy.core.GenieLink.LAUNCHER;
import static com.lannotia.sandy.core.GenieLink.node;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lannotia.enrollment.AnchorFixture;
import com.lannotia.sandy.sandbag.string;
import com.lannotia.smartcare.sandra.SandyResponse;
import com.lannotia.tutorials.Constants;
import com.lannotia.tutorials.R;
import com.lannotia.tutorials.player.Player;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Future;

/**
 * PlayTutorial script: its play request goes through the Genie tool service to the player, which
 * fetches the guide from the anchor the device is enrolled with (the stand-in anchor), plays it over
 * the other apps' screens and answers when it is done.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GuidePlayTest {

    private static final String UUID = "guide-wifi";
    private static final String SETTINGS = "com.android.settings";

    private GenieLink link;
    private AnchorFixture anchor;

    @Before
    public void setUp() throws Exception {
        link = new GenieLink();
        // the device enrolls with the anchor, whose operator has published the guide
        anchor = new AnchorFixture();
        anchor.server.publishGuide(UUID, GenieLink.resource("/guides/wifi.astor").getBytes(StandardCharsets.UTF_8));
        assertTrue(anchor.enrollment().enroll(new string("user@example.com")).isEnrolled());
    }

    @After
    public void tearDown() throws Exception {
        anchor.close();
        link.close();
    }

    @Test
    public void playsDownloadedGuideStepByStepAndAnswersTheScript() throws Exception {
        AccessibilityNodeInfo settingsIcon = node(LAUNCHER, "android.widget.TextView", LAUNCHER + ":id/settings", "Settings", new Rect(20, 100, 120, 200));
        AccessibilityNodeInfo home = node(LAUNCHER, "android.widget.FrameLayout", null, null, new Rect(0, 0, 320, 470), settingsIcon);
        AccessibilityNodeInfo wifi = node(SETTINGS, "android.widget.TextView", SETTINGS + ":id/wifi", "Wi-Fi", new Rect(0, 150, 320, 230));
        AccessibilityNodeInfo settings = node(SETTINGS, "android.widget.FrameLayout", null, null, new Rect(0, 0, 320, 470), wifi);
        link.show(home);

        Future<SandyResponse> played = link.script("com.lannotia.sanskripts.sandy.tutorial.PlayTutorial",
                "{\"tutorialUuid\":\"" + UUID + "\",\"asynchronous\":false}");

        Player player = Player.getInstance(link.app);
        assertTrue("first step shown", link.await(() -> "Tap <b>Settings</b>".equals(player.getActiveNodeText()), 20000));
        assertTrue(link.await(() -> "Tap Settings".equals(stepText()), 5000));
        link.click(settingsIcon);
        link.show(settings);
        assertTrue("second step shown", link.await(() -> "Tap <b>Wi-Fi</b>".equals(player.getActiveNodeText()), 10000));
        assertTrue(link.await(() -> "Tap Wi-Fi".equals(stepText()), 5000));
        link.click(wifi);

        assertTrue("end dialog", link.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Dialog end = ShadowDialog.getLatestDialog();
        end.findViewById(R.id.no_button).performClick();

        SandyResponse response = link.finish(played);
        assertEquals(200, response.status);
        JSONObject out = new JSONObject(response.output);
        assertTrue(out.toString(), out.getBoolean("posted"));
        // the downloaded guide is kept for the next play
        assertTrue(Constants.getCachedTutorialFile(link.app, UUID).exists());
    }

    @Test
    public void homePressedMidGuideOntoAHomePageWithoutTheStepStartsTheGuideOver() throws Exception {
        AccessibilityNodeInfo settingsIcon = node(LAUNCHER, "android.widget.TextView", LAUNCHER + ":id/settings", "Settings", new Rect(20, 100, 120, 200));
        AccessibilityNodeInfo home = node(LAUNCHER, "android.widget.FrameLayout", null, null, new Rect(0, 0, 320, 470), settingsIcon);
        AccessibilityNodeInfo wifi = node(SETTINGS, "android.widget.TextView", SETTINGS + ":id/wifi", "Wi-Fi", new Rect(0, 150, 320, 230));
        AccessibilityNodeInfo homeKey = node("com.android.systemui", "android.widget.ImageView", "com.android.systemui:id/home", "Home", new Rect(140, 470, 180, 480));
        AccessibilityNodeInfo settings = node(SETTINGS, "android.widget.FrameLayout", null, null, new Rect(0, 0, 320, 480), wifi, homeKey);
        AccessibilityNodeInfo camera = node(LAUNCHER, "android.widget.TextView", LAUNCHER + ":id/camera", "Camera", new Rect(20, 100, 120, 200));
        AccessibilityNodeInfo otherHomePage = node(LAUNCHER, "android.widget.FrameLayout", null, null, new Rect(0, 0, 320, 470), camera);
        link.show(home);

        Future<SandyResponse> played = link.script("com.lannotia.sanskripts.sandy.tutorial.PlayTutorial",
                "{\"tutorialUuid\":\"" + UUID + "\",\"asynchronous\":false}");

        Player player = Player.getInstance(link.app);
        assertTrue("first step shown", link.await(() -> "Tap <b>Settings</b>".equals(player.getActiveNodeText()), 20000));
        link.click(settingsIcon);
        link.show(settings);
        assertTrue("second step shown", link.await(() -> "Tap <b>Wi-Fi</b>".equals(player.getActiveNodeText()), 10000));

        // the user presses Home and lands on a home page that holds no step of the guide
        link.click(homeKey);
        link.show(otherHomePage);
        assertTrue("guide started over", link.await(() -> "Tap <b>Settings</b>".equals(player.getActiveNodeText()), 10000));

        link.show(home);
        link.click(settingsIcon);
        link.show(settings);
        assertTrue(link.await(() -> "Tap <b>Wi-Fi</b>".equals(player.getActiveNodeText()), 10000));
        link.click(wifi);
        assertTrue("end dialog", link.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.no_button).performClick();
        assertEquals(200, link.finish(played).status);
    }

    /**
     * The step text the player's toolbar shows.
     */
    private String stepText() {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(link.app.getSystemService(WindowManager.class))).getViews()) {
            TextView description = view.findViewById(R.id.tag_description);
            if (description != null) {
                return description.getText().toString();
            }
        }
        return null;
    }

    @Test
    public void guideTheAnchorDoesNotHaveIsReportedAsNotPosted() throws Exception {
        SandyResponse response = link.finish(link.script("com.lannotia.sanskripts.sandy.tutorial.PlayTutorial",
                "{\"tutorialUuid\":\"guide-gone\",\"asynchronous\":false}"));

        JSONObject out = new JSONObject(response.output);
        assertFalse(out.getBoolean("posted"));
        assertTrue(out.getString("postError"), out.getString("postError").startsWith("Tutorial is not valid for playing"));
        assertFalse(Constants.getCachedTutorialFile(link.app, "guide-gone").exists());
    }
}
