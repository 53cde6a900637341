package com.dortatix.framework.services.device.helpers.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dortatix.diagnostics.DiagnosticsRun;
import com.dortatix.framework.services.device.IPC;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DianogsticsHandlerTest {
    @Test
    public void previewFailEndsTheTestWithoutRunningIt() throws Exception {
        DiagnosticsRun run = new DiagnosticsRun();
        Activity preview = run.start("BATTERY_HEALTH_QUALIFICATION",
                new JSONObject().put("showPreview", true).put("testTitle", "Battery health"));
        assertEquals(DiagnosticsPreviewActivity.class, preview.getClass());
        preview.findViewById(com.dortatix.diagnostics.R.id.preview_fail).performClick();
        assertEquals("fail:", DiagnosticsRun.outcome(run.result(15000)));
        assertEquals(null, shadowOf(preview.getApplication()).getNextStartedActivity());
    }

    @Test
    public void fakeSkipAbortsWithoutStartingTheTest() throws Exception {
        DiagnosticsRun run = new DiagnosticsRun();
        run.begin(IPC.execute.START_DIAGNOSTIC_TEST_FAKE, "BATTERY_HEALTH_QUALIFICATION", new JSONObject());
        assertEquals("aborted:", DiagnosticsRun.outcome(run.result(15000)));
    }
}
