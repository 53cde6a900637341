package com.lannotia.enrollment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Telephony;

import com.android.internal.telephony.GsmAlphabet;
import com.lannotia.aplistener.ApListener;
import com.lannotia.core.interfaces.IApListenerBinder;
import com.lannotia.core.modules.data.EnrollmentData;
import com.lannotia.sandy.sandbag.enrollment.EnrollmentStatus;
import com.lannotia.sandy.sandbag.string;
import com.lannotia.smartcare.DhApp;
import com.lannotia.smartcare.PageWebView;
import com.lannotia.smartcare.sandra.SandraService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.io.ByteArrayOutputStream;

/**
 * Job: enrollment from a pair-code message (the MessageEnrollment script's processEnrollMsg), in
 * its full-URL and tiny-URL forms; an SMS starts it with an enroll message only.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = PageWebView.class)
public class MessageEnrollmentTest
{
    private AnchorFixture anchor;
    private DhApp dh;

    @Before
    public void setUp() throws Exception
    {
        anchor = new AnchorFixture();
    }

    @After
    public void tearDown() throws Exception
    {
        if (dh != null)
        {
            dh.stop();
        }
        anchor.close();
    }

    @Test
    public void fullUrlMessageEnrollsWithTheAnchorItNames()
    {
        EnrollmentStatus status = anchor.enrollment().processEnrollMsg(
                new string(anchor.server.url() + "/" + anchor.server.addPairing()));

        assertTrue(status.isEnrolled());
        EnrollmentData data = EnrollmentData.getHomeEnrollment(anchor.app);
        assertEquals(anchor.server.url(), data.getAnchorUrl());
        assertTrue(anchor.server.isEnrolled(data.getUuid()));
    }

    @Test
    public void tinyUrlMessageIsResolvedToTheAnchor()
    {
        EnrollmentStatus status = anchor.enrollment().processEnrollMsg(
                new string(anchor.server.url() + "/" + AnchorFixture.DOMAIN + "/" + anchor.server.addPairing()));

        assertTrue(status.isEnrolled());
        EnrollmentData data = EnrollmentData.getHomeEnrollment(anchor.app);
        assertEquals(anchor.server.url(), data.getAnchorUrl());
        assertEquals(anchor.server.url() + "/" + AnchorFixture.DOMAIN, data.getTinyUrl());
        assertTrue(anchor.server.isEnrolled(data.getUuid()));
    }

    @Test
    public void wrongPinIsReportedNotEnrolled()
    {
        String id = anchor.server.addPairing().split("/")[1];

        EnrollmentStatus status = anchor.enrollment().processEnrollMsg(
                new string(anchor.server.url() + "/000000x/" + id));

        assertFalse(status.isEnrolled());
        assertNull(EnrollmentData.getHomeEnrollment(anchor.app));
    }

    @Test
    public void anEnrollSmsStartsMessageEnrollmentWhichEnrollsAndConnects() throws Exception
    {
        dh = new DhApp();
        dh.start();
        sendSms("DH ENROLL " + anchor.server.url() + "/" + anchor.server.addPairing());
        // the host's part: the start request SmsReceiver made goes to SandraService
        for (Intent next; (next = shadowOf(dh.app).getNextStartedService()) != null; )
        {
            if (next.getIntExtra("lannotia.sandy.trigger.source", -1) == 2)
            {
                dh.startService(SandraService.class, next);
            }
        }

        // enrolled, then connected to the session the anchor hands out: the script's last step
        assertTrue(dh.await(() -> dh.runningService(ApListener.class) != null && IApListenerBinder.Stub
                .asInterface(dh.runningService(ApListener.class).onBind(null)).isConnected(), 60000));
        assertTrue(anchor.server.isEnrolled(EnrollmentData.getHomeEnrollment(anchor.app).getUuid()));
    }

    @Test
    public void aConnectSmsIsNotForwardedToSandraService() throws Exception
    {
        dh = new DhApp();
        dh.start();
        sendSms("DH CONNECT " + anchor.server.url() + "/session/1");

        for (Intent next; (next = shadowOf(dh.app).getNextStartedService()) != null; )
        {
            assertNotEquals(2, next.getIntExtra("lannotia.sandy.trigger.source", -1));
        }
    }

    @Test
    public void anSmsBeginningWithTwoSpacesIsNotForwardedToSandraService() throws Exception
    {
        dh = new DhApp();
        dh.start();
        sendSms("  see you at noon");

        for (Intent next; (next = shadowOf(dh.app).getNextStartedService()) != null; )
        {
            assertNotEquals(2, next.getIntExtra("lannotia.sandy.trigger.source", -1));
        }
    }

    @Test
    public void aMessageThatIsNoEnrollmentUrlIsAnsweredNotEnrolled() throws Exception
    {
        dh = new DhApp();
        dh.start();

        assertEquals(420, dh.runScript("com.lannotia.sanskripts.sandy.enrollment.MessageEnrollment",
                "{\"message\":\"see you at noon\",\"msgType\":\"ENROLL\"}").getInt("status"));
        assertNull(EnrollmentData.getHomeEnrollment(anchor.app));
    }

    /** Delivers the text as the platform's SMS_RECEIVED broadcast and lets the app take it. */
    private void sendSms(String message) throws Exception
    {
        // an SMS-DELIVER PDU: no SMSC, sender 1234, 7-bit text
        byte[] text = GsmAlphabet.stringToGsm7BitPacked(message);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[]{0, 4, 4, (byte) 0x81, 0x21, 0x43, 0, 0, 0x62, 0x21, 0x71, 0x21, 0, 0, 0});
        pdu.write(text);
        dh.app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).setPackage(dh.app.getPackageName())
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp"));
        dh.idle();
    }
}
