package com.lannotia.smartcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lannotia.core.modules.data.EnrollmentData;
import com.lannotia.smartcare.sandra.SandraService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Job: a script started by a trigger: a connect push message starts SandraService, which runs the
 * MessageEnrollment script with the session handle; a connect request for a server other than the
 * device's anchor is turned down on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class TriggerStartTest {

    private final DhApp dh = new DhApp();

    @After
    public void tearDown() {
        dh.stop();
    }

    @Test
    public void pushConnectTriggerRunsTheEnrollmentScript() throws Exception {
        EnrollmentData home = new EnrollmentData("https://anchor.example.com", null, null);
        home.setId("7");
        home.setPin("1234");
        home.setUuid("device-7");
        home.setKey("key");
        home.save(dh.app);
        dh.start();
        dh.app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(dh.app.getPackageName())
                .putExtra("message", "DH CONNECT https://rc.elsewhere.org/session/42"));
        dh.idle();
        // the host's part: the start request GcmReceiver made goes to SandraService
        for (Intent next; (next = shadowOf(dh.app).getNextStartedService()) != null; ) {
            if (next.getIntExtra("lannotia.sandy.trigger.source", -1) == 5) {
                dh.startService(SandraService.class, next);
            }
        }

        assertTrue(dh.await(() -> ShadowToast.getLatestToast() != null, 20000));
        assertEquals("Connection rejected. Unauthorized server.", ShadowToast.getTextOfLatestToast());
    }
}
