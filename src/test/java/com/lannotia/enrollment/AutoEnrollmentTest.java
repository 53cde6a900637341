package com.lannotia.enrollment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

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

    @Test
    public void enrollmentStoredByTheFirstDatabaseVersionIsReadAfterTheUpgrade()
    {
        // the table as database version 1 made it, before the bundle_update column
        File file = anchor.app.getDatabasePath("ap_enroll");
        file.getParentFile().mkdirs();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
        v1.execSQL("create table " + EnrollmentData.TABLE_NAME + " ("
                + EnrollmentData.CREATE_CERT_TABLE_COLUMNS.replace(", bundle_update BLOB", "") + ")");
        ContentValues row = new ContentValues();
        row.put("anchor_url", anchor.server.url());
        row.put("enroll_id", "1001");
        row.put("pin", "1234");
        row.put("enroll_key", "a2V5");
        row.put("uuid", "uuid-1001");
        row.put("pkoi", 1);
        row.put("pkoid", 1);
        row.put("identifiers", "altId:1001");
        row.put("device_info_xml", new byte[0]);
        row.put("files_dir_path", "anchor.lan");
        row.put("extended_values", new byte[0]);
        v1.insert(EnrollmentData.TABLE_NAME, null, row);
        v1.setVersion(1);
        v1.close();

        EnrollmentStatus status = anchor.enrollment().getEnrollStatus();
        assertEquals(EnrollmentStatus.State.Enrolled, status.state);
        assertEquals(anchor.server.url(), status.server.value);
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
