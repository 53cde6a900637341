package com.lannotia.sandy.core;

import static com.lannotia.sandy.core.GenieLink.LAUNCHER;
import static com.lannotia.sandy.core.GenieLink.node;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lannotia.smartcare.sandra.SandyResponse;
import com.lannotia.tutorials.Constants;
import com.lannotia.tutorials.R;
import com.lannotia.tutorials.builder.GestureRecorderView;
import com.lannotia.tutorials.xml.model.Tag;
import com.lannotia.tutorials.xml.model.Tutorial;
import com.lannotia.tutorials.xml.serialization.TutorialXmlImporter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Future;

/**
 * NewTutorialCreator / EditTutorial scripts: the request goes through the Genie tool service to
 * the builder, which records gestures on its overlay (or opens the steps of a saved guide) and
 * saves the guide as a .astor file when the user stops and saves.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideBuilderTest {

    private GenieLink link;

    @Before
    public void setUp() throws Exception {
        link = new GenieLink();
    }

    @After
    public void tearDown() {
        link.close();
    }

    @Test
    public void recordsTapOnOverlayAsStepAndSavesGuide() throws Exception {
        link.show(node(LAUNCHER, "android.widget.FrameLayout", null, null, new Rect(0, 0, 320, 470),
                node(LAUNCHER, "android.widget.TextView", LAUNCHER + ":id/settings", "Settings", new Rect(20, 100, 120, 200))));

        Future<SandyResponse> created = link.script("com.lannotia.sanskripts.sandy.tutorial.NewTutorialCreator",
                "{\"tutorialUuid\":\"guide-new\"}");

        assertTrue("recording overlay", link.await(() -> view(GestureRecorderView.class) != null, 10000));
        tap(view(GestureRecorderView.class), 70, 150);
        assertTrue("step counted", link.await(() -> "1".equals(text(R.id.stepCount)), 5000));

        tapToolbar(R.id.stop_builder);
        Dialog save = link.await(() -> dialogWith(R.id.tutorialTitle) != null, 5000) ? dialogWith(R.id.tutorialTitle) : null;
        assertNotNull("save dialog", save);
        ((EditText) save.findViewById(R.id.tutorialTitle)).setText("Open settings");
        save.findViewById(R.id.save_button).performClick();

        assertPosted(link.finish(created));
        Tutorial saved = TutorialXmlImporter.readFromFile(Constants.getNewTutorialFile(link.app, "guide-new"));
        assertEquals("Open settings", saved.Meta.Title);
        assertEquals(1, saved.Tags.size());
        assertEquals("Select <b>Settings</b>", saved.Tags.get(0).getText());
        assertEquals(new Rect(20, 100, 120, 200), saved.Tags.get(0).getOriginalSelectionRectangle());
        assertEquals(LAUNCHER, saved.Tags.get(0).getAccessibilityContext().getPackageName());
    }

    @Test
    public void editsStepOfSavedGuideAndKeepsWhatTheDialogDidNotChange() throws Exception {
        File guide = Constants.getNewTutorialFile(link.app, "guide-wifi");
        Future<SandyResponse> edited = editSavedWifiGuide(guide);
        Dialog steps = dialogWith(R.id.step_id);
        assertEquals("Step 1 of 2", ((android.widget.TextView) steps.findViewById(R.id.step_id)).getText().toString());
        ((EditText) steps.findViewById(R.id.tutorial_tag_description)).setText("Open <b>Settings</b> from Home");
        ((CheckBox) steps.findViewById(R.id.optional)).setChecked(true);
        steps.findViewById(R.id.close_edit).performClick();

        saveGuide();

        assertPosted(link.finish(edited));
        Tutorial saved = TutorialXmlImporter.readFromFile(guide);
        assertEquals("Open Wi-Fi settings", saved.Meta.Title);
        Tag first = saved.Tags.get(0);
        assertEquals("Open <b>Settings</b> from Home", first.getText());
        assertTrue(first.isOptional());
        // the step's own timeout and play mode stay as recorded
        assertEquals(8, first.getTimeoutSec());
        assertEquals(Tag.TagPlayMode.MANUAL, first.getTagPlayMode());
        assertFalse(saved.Tags.get(1).isOptional());
    }

    @Test
    public void editOfAGuideThatIsNotSavedIsReportedNotPosted() throws Exception {
        JSONObject out = new JSONObject(link.finish(link.script("com.lannotia.sanskripts.sandy.tutorial.EditTutorial",
                "{\"tutorialUuid\":\"guide-none\"}")).output);
        assertFalse(out.toString(), out.getBoolean("posted"));
    }

    @Test
    public void aClearedTimeoutKeepsTheStepsTimeout() throws Exception {
        File guide = Constants.getNewTutorialFile(link.app, "guide-wifi");
        Future<SandyResponse> edited = editSavedWifiGuide(guide);
        Dialog steps = dialogWith(R.id.step_id);
        ((EditText) steps.findViewById(R.id.timeout)).setText("");
        steps.findViewById(R.id.close_edit).performClick();

        saveGuide();

        assertPosted(link.finish(edited));
        assertEquals(8, TutorialXmlImporter.readFromFile(guide).Tags.get(0).getTimeoutSec());
    }

    private Future<SandyResponse> editSavedWifiGuide(File guide) throws Exception {
        assertTrue(guide.getParentFile().mkdirs() || guide.getParentFile().isDirectory());
        try (FileOutputStream out = new FileOutputStream(guide)) {
            out.write(GenieLink.resource("/guides/wifi.astor").getBytes(StandardCharsets.UTF_8));
        }
        Future<SandyResponse> edited = link.script("com.lannotia.sanskripts.sandy.tutorial.EditTutorial",
                "{\"tutorialUuid\":\"guide-wifi\"}");
        assertTrue("step-edit dialog", link.await(() -> dialogWith(R.id.step_id) != null, 10000));
        return edited;
    }

    private void saveGuide() throws Exception {
        tapToolbar(R.id.stop_builder);
        assertTrue("save dialog", link.await(() -> dialogWith(R.id.tutorialTitle) != null, 5000));
        dialogWith(R.id.tutorialTitle).findViewById(R.id.save_button).performClick();
    }

    private static void assertPosted(SandyResponse response) throws Exception {
        JSONObject out = new JSONObject(response.output);
        assertTrue(out.toString(), out.getBoolean("posted"));
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(link.app.getSystemService(WindowManager.class))).getViews();
    }

    private <T extends View> T view(Class<T> type) {
        for (View window : windows()) {
            if (type.isInstance(window)) {
                return type.cast(window);
            }
        }
        return null;
    }

    private String text(int id) {
        for (View window : windows()) {
            View view = window.findViewById(id);
            if (view instanceof android.widget.TextView && view.getVisibility() == View.VISIBLE) {
                return ((android.widget.TextView) view).getText().toString();
            }
        }
        return null;
    }

    private Dialog dialogWith(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * A short tap on the control of the builder's toolbar window, where the user sees it.
     */
    private void tapToolbar(int id) throws Exception {
        assertTrue("toolbar shown", link.await(() -> {
            for (View window : windows()) {
                View control = window.findViewById(id);
                if (control != null && control.isAttachedToWindow() && control.getWidth() > 0) {
                    return true;
                }
            }
            return false;
        }, 5000));
        for (View window : windows()) {
            View control = window.findViewById(id);
            if (control != null) {
                int[] at = new int[2];
                control.getLocationOnScreen(at);
                tap(window, at[0] + control.getWidth() / 2, at[1] + control.getHeight() / 2);
                return;
            }
        }
        throw new AssertionError("no toolbar control " + id);
    }

    private static void tap(View window, int x, int y) {
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
