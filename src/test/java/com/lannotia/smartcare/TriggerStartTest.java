package com.lannotia.smartcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.lannotia.core.modules.data.EnrollmentData;
import com.lannotia.smartcare.sandra.SandraService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Job: a script started by a start intent: SandraService with the SMS trigger source runs the
 * MessageEnrollment script with the message and its type; a connect request for a server other
 * than the device's anchor is turned down on screen.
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
    public void smsConnectTriggerRunsTheEnrollmentScript() throws Exception {
        EnrollmentData home = new EnrollmentData("https://anchor.example.com", null, null);
        home.setId("7");
        home.setPin("1234");
        home.setUuid("device-7");
        home.setKey("key");
        home.save(dh.app);
        dh.start();
        Bundle params = new Bundle();
        params.putString("com.lannotia.trigger.message", "DH ENROLL https://rc.elsewhere.org/session/42");
        params.putString("com.lannotia.trigger.message.type", "CONNECT");

        dh.startService(SandraService.class, new Intent(dh.app, SandraService.class)
                .putExtra("lannotia.sandy.trigger.source", 2).putExtra("lannotia.sandy.trigger.params", params));

        assertTrue(dh.await(() -> ShadowToast.getLatestToast() != null, 20000));
        assertEquals("Connection rejected. Unauthorized server.", ShadowToast.getTextOfLatestToast());
    }
}
