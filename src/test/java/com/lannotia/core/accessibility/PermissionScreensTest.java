package com.lannotia.core.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.provider.Settings;


import com.lannotia.core.accessibility.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PermissionScreensTest {

    @Test
    public void overlayPromptOpensTheSettingsScreenAndReportsItsResult() {
        Application app = RuntimeEnvironment.getApplication();
        final AtomicReference<Boolean> enabled = new AtomicReference<>();
        AppUtils.checkAndNavigateToOverlayPermission(app, granted -> enabled.set(granted));

        Intent trampoline = shadowOf(app).getNextStartedActivity();
        OverlayPermissionActivity activity = Robolectric.buildActivity(OverlayPermissionActivity.class, trampoline).setup().get();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(Boolean.TRUE, enabled.get());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void accessibilityPromptOpensTheSettingsScreenAndReportsItsResult() {
        final AtomicInteger result = new AtomicInteger(-100);
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                result.set(resultCode);
            }
        };
        Intent trampoline = new Intent(RuntimeEnvironment.getApplication(), AccessibilityPermissionActivity.class)
                .putExtra(AccessibilityPermissionActivity.REQUEST_RECEIVER, receiver);
        AccessibilityPermissionActivity activity = Robolectric.buildActivity(AccessibilityPermissionActivity.class, trampoline).setup().get();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.getAction());

        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, result.get());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void accessibilityPromptRecreatedWhileTheSettingsScreenIsOpenDoesNotOpenItAgain() {
        Intent trampoline = new Intent(RuntimeEnvironment.getApplication(), AccessibilityPermissionActivity.class)
                .putExtra(AccessibilityPermissionActivity.REQUEST_RECEIVER, new ResultReceiver(null));
        ActivityController<AccessibilityPermissionActivity> controller =
                Robolectric.buildActivity(AccessibilityPermissionActivity.class, trampoline).setup();
        assertNotNull(shadowOf(controller.get()).getNextStartedActivityForResult());

        // a configuration change, e.g. the device rotated while the settings screen is open
        controller.recreate();
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
    }
}
