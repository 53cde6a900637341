package com.lannotia.enrollment;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.lannotia.core.modules.data.EnrollmentData;
import com.lannotia.enrollment.deviceinfo.Device;
import com.lannotia.sandy.sandbag.enrollment.IEnrollment;
import com.lannotia.sandy.sandbag.string;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Job: device info upload, at enrollment and again (updateDevInfo) when the phone number changed.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DeviceInfoTest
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
    public void changedPhoneNumberIsUploaded()
    {
        shadowOf(anchor.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) anchor.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setLine1Number("5550001111");
        IEnrollment enrollment = anchor.enrollment();
        assertTrue(enrollment.processEnrollMsg(new string(anchor.server.url() + "/" + anchor.server.addPairing())).isEnrolled());
        String uuid = EnrollmentData.getHomeEnrollment(anchor.app).getUuid();
        assertTrue(anchor.server.deviceInfo(uuid).contains("<info id=\"1411\">5550001111</info>"));

        shadowOf(telephony).setLine1Number("5559998888");
        enrollment.updateDevInfo();

        String info = anchor.server.deviceInfo(uuid);
        assertTrue(info, info.contains("<info id=\"1411\">5559998888</info>"));
    }

    @Test
    public void aScriptThreadAndTheMainThreadGetTheDeviceTogether() throws Exception
    {
        // a script thread, as in doDeviceInfoUpdate, waits for the main thread to build the Device
        FutureTask<Device> script = new FutureTask<>(() -> Device.getInstance(anchor.app));
        Thread thread = new Thread(script);
        thread.start();
        while (shadowOf(Looper.getMainLooper()).isIdle())
        {
            Thread.sleep(5);
        }
        // a deadlock would hold the main thread below for good: the script thread is stopped after 10 s
        ScheduledExecutorService watchdog = Executors.newSingleThreadScheduledExecutor();
        watchdog.schedule(thread::interrupt, 10, TimeUnit.SECONDS);
        // the main thread asks too, as the register() that doDeviceInfoUpdate posts does
        Device device = Device.getInstance(anchor.app);
        while (!script.isDone())
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        watchdog.shutdownNow();
        assertSame(device, script.get());
    }

    @Test
    public void radioServiceStateIsUploaded() throws Exception
    {
        TelephonyManager telephony = (TelephonyManager) anchor.app.getSystemService(Context.TELEPHONY_SERVICE);
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        shadowOf(telephony).setServiceState(inService);
        // enrolled from a script thread, as the app does, while the main looper runs
        String pairing = anchor.server.url() + "/" + anchor.server.addPairing();
        FutureTask<Boolean> enrolled = new FutureTask<>(() -> anchor.enrollment().processEnrollMsg(new string(pairing)).isEnrolled());
        new Thread(enrolled).start();
        while (!enrolled.isDone())
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(enrolled.get());

        String info = anchor.server.deviceInfo(EnrollmentData.getHomeEnrollment(anchor.app).getUuid());
        assertTrue(info, info.contains("<info id=\"1417\">In Service</info>"));
    }
}
