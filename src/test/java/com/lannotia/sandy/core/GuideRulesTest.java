package com.lannotia.sandy.core;

import static com.lannotia.sandy.core.GenieLink.LAUNCHER;
import static com.lannotia.sandy.core.GenieLink.node;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.speech.tts.TextToSpeech;
import android.view.accessibility.AccessibilityNodeInfo;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Future;

/**
 * Rules the player goes by while a guide plays: when a guide is done, what is read aloud, and how
 * long it waits for a matching screen before it opens the guide's app itself.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideRulesTest {

    private static final String SETTINGS = "com.android.settings";

    private GenieLink link;
    private AccessibilityNodeInfo settingsIcon;
    private AccessibilityNodeInfo home;

    @Before
    public void setUp() throws Exception {
        link = new GenieLink();
        settingsIcon = node(LAUNCHER, "android.widget.TextView", LAUNCHER + ":id/settings", "Settings", new Rect(20, 100, 120, 200));
        home = node(LAUNCHER, "android.widget.FrameLayout", null, null, new Rect(0, 0, 320, 470), settingsIcon);
        link.show(home);
    }

    @After
    public void tearDown() {
        link.close();
    }

    @Test
    public void oneStepGuideEndsWithItsStepAndIsReadAloud() throws Exception {
        saveOneStepGuide();
        TextToSpeech tts = playOneStep("guide-one");
        assertTrue(shadowOf(tts).getSpokenTextList().contains("Tap Settings"));
    }

    @Test
    public void guideIsNotReadAloudOnceMutedWithTheToolbarSwitch() throws Exception {
        saveOneStepGuide();
        // what the player toolbar's sound switch stores when the user turns it off
        link.app.getSharedPreferences(Constants.GENIE_SETTINGS, Context.MODE_PRIVATE).edit().putBoolean(Constants.AUDIO_ON, false).commit();
        TextToSpeech tts = playOneStep("guide-one");
        assertTrue(tts == null || !shadowOf(tts).getSpokenTextList().contains("Tap Settings"));
    }

    @Test
    public void opensGuidesAppWhenNoScreenMatchesForTheCurrentStepsTimeout() throws Exception {
        // step 1 waits 1 s (so the 5 s floor applies), step 2 a minute
        String guide = GenieLink.resource("/guides/wifi.astor").replace("time-out=\"8\"", "time-out=\"1\"")
                .replace("<tag id=\"2\" type=\"Default\" isOptional=\"false\" endsTutorial=\"false\" endsBranch=\"false\" time-out=\"1\"",
                        "<tag id=\"2\" type=\"Default\" isOptional=\"false\" endsTutorial=\"false\" endsBranch=\"false\" time-out=\"60\"");
        save("guide-wifi", guide);
        ComponentName settingsHome = new ComponentName(SETTINGS, SETTINGS + ".Settings");
        shadowOf(link.app.getPackageManager()).addActivityIfNotPresent(settingsHome);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(link.app.getPackageManager()).addIntentFilterForActivity(settingsHome, launcher);

        Future<SandyResponse> played = link.script("com.lannotia.sanskripts.sandy.tutorial.PlayTutorial",
                "{\"tutorialUuid\":\"guide-wifi\",\"asynchronous\":false}");
        Player player = Player.getInstance(link.app);
        assertTrue(link.await(() -> "Tap <b>Settings</b>".equals(player.getActiveNodeText()), 20000));
        // the user went to another app, where no step matches
        link.show(node("com.example.mail", "android.widget.FrameLayout", null, null, new Rect(0, 0, 320, 470),
                node("com.example.mail", "android.widget.TextView", "com.example.mail:id/inbox", "Inbox", new Rect(0, 50, 320, 100))));
        long since = System.currentTimeMillis();

        assertTrue("guide's app opened", link.await(() -> settingsStarted(settingsHome), 12000));
        assertTrue(System.currentTimeMillis() - since < 9000);

        player.abortCurrentPlay();
        assertFalse(new JSONObject(link.finish(played).output).getBoolean("posted"));
    }

    /**
     * Plays the one-step guide (the speech engine comes up once asked), taps its step and closes
     * the end dialog; gives the speech engine the play used.
     */
    private TextToSpeech playOneStep(String uuid) throws Exception {
        Future<SandyResponse> played = link.script("com.lannotia.sanskripts.sandy.tutorial.PlayTutorial",
                "{\"tutorialUuid\":\"" + uuid + "\",\"asynchronous\":false}");
        Player player = Player.getInstance(link.app);
        assertTrue(link.await(() -> "Tap <b>Settings</b>".equals(player.getActiveNodeText()), 20000));
        // the step is read (if at all) right after it is shown
        link.await(() -> false, 500);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts != null && !shadowOf(tts).isShutdown()) {
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        link.click(settingsIcon);
        assertTrue("end dialog", link.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.no_button).performClick();
        SandyResponse response = link.finish(played);
        assertTrue(response.output, new JSONObject(response.output).getBoolean("posted"));
        return tts;
    }

    private boolean settingsStarted(ComponentName settingsHome) {
        Intent started;
        while ((started = shadowOf(link.app).getNextStartedActivity()) != null) {
            if (settingsHome.equals(started.getComponent())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the first step of the Wi-Fi guide.
     */
    private void saveOneStepGuide() throws Exception {
        String guide = GenieLink.resource("/guides/wifi.astor");
        save("guide-one", guide.substring(0, guide.indexOf("  <tag id=\"2\"")) + "</lannotia.kb.storyboard>\n");
    }

    private void save(String uuid, String guide) throws Exception {
        File file = Constants.getNewTutorialFile(link.app, uuid);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(guide.getBytes(StandardCharsets.UTF_8));
        }
    }
}
