package com.lannotia.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApActivityManagerTest {

    private static Intent start(String name, int priority) {
        return new Intent(ApActivityManager.ACTIVITY_START)
                .putExtra(ApActivityManager.EXTRA_ACTIVITY_NAME, name)
                .putExtra(ApActivityManager.EXTRA_ACTIVITY_PRIORITY, priority)
                .putExtra(ApActivityManager.EXTRA_ACTIVITY_MODULE_ID, 32775L);
    }

    /** The manager handles each start on its own thread: waits until it has started something. */
    private static Intent awaitStarted(Application app) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("nothing started");
    }

    @Test
    public void aHigherPriorityStartClosesTheRunningScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(ApActivityManager.ACITIVITY_CLOSED));
        app.sendBroadcast(start(ApActivity.class.getName(), 10));
        Intent first = awaitStarted(app);
        assertEquals(ApActivity.class.getName(), first.getComponent().getClassName());
        ApActivity running = Robolectric.buildActivity(ApActivity.class, first).setup().get();

        // priority 15 ranks lower than 10: the running screen stays
        app.sendBroadcast(start(UninstallConfirm.class.getName(), 15));
        awaitStarted(app);
        assertFalse(running.isFinishing());

        // priority 5 ranks higher than the 15 now recorded: the running screen is closed
        app.sendBroadcast(start(UninstallConfirm.class.getName(), 5));
        awaitStarted(app);
        assertTrue(running.isFinishing());
    }
}
