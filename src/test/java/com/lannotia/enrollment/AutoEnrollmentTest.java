package com.lannotia.enrollment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;

import com.lannotia.core.modules.data.EnrollmentData;
import com.lannotia.sandy.sandbag.enrollment.EnrollmentStatus;
import com.lannotia.sandy.sandbag.enrollment.IEnrollment;
import com.lannotia.sandy.sandbag.string;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;

/**
 * Job: auto-enrollment as the AutoEnrollment script runs it, against the stand-in anchor named
 * by the managed deployment URL.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AutoEnrollmentTest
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
    public void enrollResolvesTheAnchorEnrollsAndUploadsTheDeviceInfo() throws Exception
    {
        IEnrollment enrollment = anchor.enrollment();
        assertEquals(EnrollmentStatus.State.NotEnrolled, enrollment.getEnrollStatus().state);

        EnrollmentStatus status = enrollment.enroll(new string("user@example.com"));

        assertTrue(status.isEnrolled());
        EnrollmentData data = EnrollmentData.getHomeEnrollment(anchor.app);
        assertEquals(anchor.server.url(), data.getAnchorUrl());
        assertTrue(anchor.server.isEnrolled(data.getUuid()));
        assertTrue(data.getIdentifiers(), data.getIdentifiers().contains("email:user@example.com"));
        String info = anchor.server.deviceInfo(data.getUuid());
        assertTrue(info, info.contains("<category id=\"1000\">"));
        EnrollmentStatus after = enrollment.getEnrollStatus();
        assertEquals(EnrollmentStatus.State.Enrolled, after.state);
        assertEquals(anchor.server.url(), after.server.value);

        // after enrolling, the policy is fetched in the background (the asset's, as this anchor has none)
        assertTrue(awaitStrings(data));
    }

    private boolean awaitStrings(EnrollmentData data) throws InterruptedException
    {
        File strings = new File(anchor.app.getFilesDir(), data.getFilesDir() + "/strings-en-us.dat");
        for (int i = 0; i < 100 && !strings.exists(); i++)
        {
            Thread.sleep(100);
        }
        return strings.exists();
    }

    @Test
    public void deviceTheAnchorDroppedEnrollsAgain() throws Exception
    {
        IEnrollment enrollment = anchor.enrollment();
        assertTrue(enrollment.enroll().isEnrolled());
        EnrollmentData first = EnrollmentData.getHomeEnrollment(anchor.app);
        assertTrue(awaitStrings(first));
        anchor.server.forget(first.getUuid());
        assertNull(enrollment.getSessionToken());
        assertEquals(EnrollmentStatus.State.NotEnrolled, enrollment.getEnrollStatus().state);

        assertTrue(enrollment.enroll().isEnrolled());
        String uuid = EnrollmentData.getHomeEnrollment(anchor.app).getUuid();
        assertTrue(anchor.server.isEnrolled(uuid));
        assertTrue(awaitStrings(EnrollmentData.getHomeEnrollment(anchor.app)));
    }

    @Test
    public void anchorThatNoLongerSupportsTheClientDisablesTheApp() throws Exception
    {
        anchor.server.setMinClientVersion("5.0");

        assertTrue(anchor.enrollment().enroll().isEnrolled());

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER,
                anchor.app.getPackageManager().getApplicationEnabledSetting(anchor.app.getPackageName()));
        assertTrue(awaitStrings(EnrollmentData.getHomeEnrollment(anchor.app)));
    }
}
