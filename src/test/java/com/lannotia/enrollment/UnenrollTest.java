package com.lannotia.enrollment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lannotia.core.modules.data.EnrollmentData;
import com.lannotia.sandy.sandbag.enrollment.IEnrollment;
import com.lannotia.sandy.sandbag.string;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import standin.anchor.AnchorServer;

/**
 * Job: unenrollment, which the app does with its home anchor when a pair-code message enrolls it
 * with another anchor.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UnenrollTest
{
    private AnchorFixture anchor;
    private AnchorServer other;

    @Before
    public void setUp() throws Exception
    {
        anchor = new AnchorFixture();
        other = new AnchorServer();
    }

    @After
    public void tearDown() throws Exception
    {
        other.close();
        anchor.close();
    }

    @Test
    public void enrollingWithAnotherAnchorUnenrollsFromTheHomeOne()
    {
        IEnrollment enrollment = anchor.enrollment();
        assertTrue(enrollment.processEnrollMsg(new string(anchor.server.url() + "/" + anchor.server.addPairing())).isEnrolled());
        String first = EnrollmentData.getHomeEnrollment(anchor.app).getUuid();

        assertTrue(enrollment.processEnrollMsg(new string(other.url() + "/" + other.addPairing())).isEnrolled());

        assertFalse(anchor.server.isEnrolled(first));
        EnrollmentData[] all = EnrollmentData.getAllEnrollment(anchor.app);
        assertEquals(1, all.length);
        assertEquals(other.url(), all[0].getAnchorUrl());
        assertTrue(other.isEnrolled(all[0].getUuid()));
    }
}
