package com.lannotia.enrollment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lannotia.core.modules.data.EnrollmentData;
import com.lannotia.sandy.sandbag.enrollment.EnrollmentStatus;
import com.lannotia.sandy.sandbag.string;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * Job: enrollment from a pair-code message (the MessageEnrollment script's processEnrollMsg), in
 * its full-URL and tiny-URL forms.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MessageEnrollmentTest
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
}
