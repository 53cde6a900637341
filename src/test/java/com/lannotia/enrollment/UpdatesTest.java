package com.lannotia.enrollment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInstaller;
import android.os.Looper;

import com.lannotia.core.modules.data.BundleUpdateInfo;
import com.lannotia.core.modules.data.PackageUpdateInfo;
import com.lannotia.sandy.sandbag.enrollment.BundleUpdate;
import com.lannotia.sandy.sandbag.enrollment.BundleUpdateResult;
import com.lannotia.sandy.sandbag.enrollment.IEnrollment;
import com.lannotia.sandy.sandbag.enrollment.PackageUpdate;
import com.lannotia.sandy.sandbag.string;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Job: bundle and package updates from the anchor, as the CheckUpdate and DoUpdate scripts and
 * the package update run them.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UpdatesTest
{
    private AnchorFixture anchor;
    private IEnrollment enrollment;

    @Before
    public void setUp() throws Exception
    {
        anchor = new AnchorFixture();
        enrollment = anchor.enrollment();
        assertTrue(enrollment.processEnrollMsg(new string(anchor.server.url() + "/" + anchor.server.addPairing())).isEnrolled());
    }

    @After
    public void tearDown() throws Exception
    {
        anchor.close();
    }

    @Test
    public void newerBundleIsDownloadedAndUnpacked() throws Exception
    {
        assertEquals("1.0", enrollment.getBundleVersion(IEnrollment.BundleType.C_BUNDLE));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip))
        {
            out.putNextEntry(new ZipEntry("bundle.prop"));
            out.write("version=1.1.0\n".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("scripts/"));
            out.putNextEntry(new ZipEntry("scripts/main.js"));
            out.write("run();\n".getBytes(StandardCharsets.UTF_8));
        }
        anchor.server.publishBundle(IEnrollment.BundleType.C_BUNDLE.getValue(), "1.1", zip.toByteArray());

        BundleUpdateResult check = enrollment.checkBundleUpdate(IEnrollment.BundleType.C_BUNDLE);
        BundleUpdate update = check.value;
        assertTrue(update.updateAvailable);
        assertEquals("1.1", update.bundleVersion.value);
        assertTrue(enrollment.doUpdate(update).value);

        File unpacked = new File(anchor.app.getFilesDir(), "bundle/1.1");
        assertEquals("run();\n", new String(Files.readAllBytes(new File(unpacked, "scripts/main.js").toPath()), StandardCharsets.UTF_8));
        assertEquals("file://" + unpacked.getPath(), enrollment.getBundleInfo(IEnrollment.BundleType.C_BUNDLE).value.bundlePath.value);
        assertEquals("1.1", enrollment.getBundleVersion(IEnrollment.BundleType.C_BUNDLE));
        BundleUpdate again = enrollment.checkBundleUpdate(IEnrollment.BundleType.C_BUNDLE).value;
        assertFalse(again.updateAvailable);
        assertEquals(BundleUpdateInfo.UNAVAILABLE, again.status);
    }

    @Test
    public void newerPackageIsHandedToAnInstallerSession()
    {
        byte[] apk = "a newer package".getBytes(StandardCharsets.UTF_8);
        anchor.server.publishPackage("4.0.1", PackageUpdateInfo.IMMEDIATE, apk);
        final List<Boolean> finished = new ArrayList<Boolean>();
        anchor.app.getPackageManager().getPackageInstaller().registerSessionCallback(new PackageInstaller.SessionCallback()
        {
            public void onCreated(int sessionId) { }
            public void onBadgingChanged(int sessionId) { }
            public void onActiveChanged(int sessionId, boolean active) { }
            public void onProgressChanged(int sessionId, float progress) { }
            public void onFinished(int sessionId, boolean success)
            {
                finished.add(success);
            }
        });

        PackageUpdate update = enrollment.checkPackageUpdate();
        assertEquals(PackageUpdateInfo.IMMEDIATE, update.importance);
        assertEquals("4.0.1", update.version.value);

        assertEquals(200, enrollment.doUpdate(update, true).status);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, finished.size());
        assertTrue(finished.get(0));
    }
}
