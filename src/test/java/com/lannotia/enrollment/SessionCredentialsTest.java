package com.lannotia.enrollment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.lannotia.core.modules.data.EnrollmentData;
import com.lannotia.sandy.sandbag.Bool;
import com.lannotia.sandy.sandbag.enrollment.IEnrollment;
import com.lannotia.sandy.sandbag.string;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * Job: session credentials of an enrolled device (GetSessionToken script, session handle for a
 * connection, and the handle check of a CONNECT message).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SessionCredentialsTest
{
    private AnchorFixture anchor;

    @Before
    public void setUp() throws Exception
    {
        anchor = new AnchorFixture();
    }

    @After
    public void tearDown() throws Exception
    {
        anchor.close();
    }

    @Test
    public void tokenIsDecryptedWithTheEnrollmentKeyAndBuysAHandleOfTheAnchor()
    {
        IEnrollment enrollment = anchor.enrollment();
        assertTrue(enrollment.processEnrollMsg(new string(anchor.server.url() + "/" + anchor.server.addPairing())).isEnrolled());

        string token = enrollment.getSessionToken();
        assertEquals(32, Base64.decode(token.value, Base64.NO_WRAP).length);
        // the anchor gives a handle only for the token it issued, which the app had to decrypt
        string handle = enrollment.getSessionHandle();
        assertNotNull(handle);
        assertTrue(handle.value, handle.value.startsWith(anchor.server.url() + "/session/"));

        assertEquals(Bool.True, enrollment.verifyHandle(handle));
        assertEquals(Bool.False, enrollment.verifyHandle(new string("https://support.elsewhere.net/session/1")));
    }

    @Test
    public void enrollmentTheAnchorNoLongerKnowsIsDropped()
    {
        IEnrollment enrollment = anchor.enrollment();
        assertTrue(enrollment.processEnrollMsg(new string(anchor.server.url() + "/" + anchor.server.addPairing())).isEnrolled());
        anchor.server.forget(EnrollmentData.getHomeEnrollment(anchor.app).getUuid());

        assertNull(enrollment.getSessionToken());
        assertNull(EnrollmentData.getHomeEnrollment(anchor.app));
    }
}
