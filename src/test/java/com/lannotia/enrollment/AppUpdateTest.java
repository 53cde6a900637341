package com.lannotia.enrollment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.Signature;
import android.os.Looper;

import com.lannotia.core.modules.data.PackageUpdateInfo;
import com.lannotia.sandy.sandbag.Bool;
import com.lannotia.sandy.sandbag.enrollment.IEnrollment;
import com.lannotia.sandy.sandbag.enrollment.PackageUpdate;
import com.lannotia.sandy.sandbag.interactive.DialogResult;
import com.lannotia.sandy.sandbag.interactive.DialogTemplate;
import com.lannotia.sandy.sandbag.interactive.IDialog;
import com.lannotia.sandy.sandbag.string;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Job: the app update of the home screen (DeviceHelpHome's AppUpdateManager calls) for an update
 * downloaded through doUpdateAfterDownloadApk that the user put off.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppUpdateTest
{
    private AnchorFixture anchor;

    /** The home screen's dialog: answers "Later" to the first offer, OK after. */
    private static class Dialog implements IDialog
    {
        final List<DialogTemplate> shown = new ArrayList<DialogTemplate>();

        public DialogResult show(string message, string title, DialogTemplate type)
        {
            shown.add(type);
            return type == DialogTemplate.OKLater ? DialogResult.NEGATIVE : DialogResult.POSITIVE;
        }

        public DialogResult show(string message, string title) { return show(message, title, DialogTemplate.OK); }
        public int inputNumber(string message, string title) { return 0; }
        public int inputPasswordNumber(string message, string title, Bool isCancelled) { return 0; }
        public void showShortToast(string message) { }
        public void showLongToast(string message) { }
        public string inputPasswprdString(string message, string title) { return null; }
        public string inputString(string message, string title) { return null; }
    }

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
    public void putOffUpdateIsInstalledWhenTheHomeScreenCloses() throws Exception
    {
        IEnrollment enrollment = anchor.enrollment();
        assertTrue(enrollment.processEnrollMsg(new string(anchor.server.url() + "/" + anchor.server.addPairing())).isEnrolled());
        byte[] apk = "a newer package".getBytes(StandardCharsets.UTF_8);
        anchor.server.publishPackage("4.0.1", PackageUpdateInfo.LATER, apk);
        // what the platform reads from the archive: this app, signed as the installed one
        File cached = new File(anchor.app.getFilesDir(), "update_package.apk");
        Signature[] signatures = {new Signature("0102030405")};
        shadowOf(anchor.app.getPackageManager()).getInternalMutablePackageInfo(anchor.app.getPackageName()).signatures = signatures;
        PackageInfo archive = new PackageInfo();
        archive.packageName = anchor.app.getPackageName();
        archive.signatures = signatures;
        shadowOf(anchor.app.getPackageManager()).setPackageArchiveInfo(cached.getPath(), archive);
        final List<Boolean> installs = new ArrayList<Boolean>();
        anchor.app.getPackageManager().getPackageInstaller().registerSessionCallback(new PackageInstaller.SessionCallback()
        {
            public void onCreated(int sessionId) { }
            public void onBadgingChanged(int sessionId) { }
            public void onActiveChanged(int sessionId, boolean active) { }
            public void onProgressChanged(int sessionId, float progress) { }
            public void onFinished(int sessionId, boolean success)
            {
                installs.add(success);
            }
        });
        Dialog dialog = new Dialog();

        PackageUpdate update = enrollment.checkPackageUpdate();
        enrollment.doUpdateAfterDownloadApk(update, false, dialog, false);
        assertArrayEquals(apk, Files.readAllBytes(cached.toPath()));
        assertEquals(1, dialog.shown.size());

        AppUpdateManager manager = AppUpdateManager.getInstance();
        manager.onResume(anchor.app, dialog);
        assertEquals(1, dialog.shown.size());

        manager.onDestroy(anchor.app);
        for (int i = 0; i < 100 && installs.isEmpty(); i++)
        {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, installs.size());
        assertTrue(installs.get(0));

        manager.onCreate(anchor.app, dialog);
        for (int i = 0; i < 100 && cached.exists(); i++)
        {
            Thread.sleep(50);
        }
        assertFalse(cached.exists());
        assertFalse(AppUpdateManager.getPreferenceBoolean(anchor.app, AppUpdateManager.APP_UPDATE_STATES.INSTALLATION_COMPLETED));
        assertEquals(1, dialog.shown.size());
    }

    @Test
    public void notEnrolledDeviceIsOfferedNoUpdate()
    {
        assertEquals(-1, anchor.enrollment().checkPackageUpdate().importance);
    }

    @Test
    public void failedDownloadIsNotOfferedForInstall() throws Exception
    {
        IEnrollment enrollment = anchor.enrollment();
        assertTrue(enrollment.processEnrollMsg(new string(anchor.server.url() + "/" + anchor.server.addPairing())).isEnrolled());
        anchor.server.publishPackage("4.0.1", PackageUpdateInfo.LATER, "a newer package".getBytes(StandardCharsets.UTF_8));
        PackageUpdate update = enrollment.checkPackageUpdate();
        update.url.value = update.url.value + ".gone";
        Dialog dialog = new Dialog();

        enrollment.doUpdateAfterDownloadApk(update, false, dialog, false);
        AppUpdateManager.getInstance().onResume(anchor.app, dialog);
        assertEquals(0, dialog.shown.size());
    }
}
