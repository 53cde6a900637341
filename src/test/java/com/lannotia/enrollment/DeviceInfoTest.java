package com.lannotia.enrollment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.lannotia.core.modules.data.EnrollmentData;
import com.lannotia.sandy.sandbag.enrollment.IEnrollment;
import com.lannotia.sandy.sandbag.string;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.concurrent.FutureTask;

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
