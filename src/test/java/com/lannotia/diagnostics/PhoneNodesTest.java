package com.lannotia.diagnostics;

import static com.lannotia.diagnostics.DeviceNodesTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.lannotia.diagnostics.modules.data.PhoneInfoData;
import com.lannotia.messages.datatype.STRING_UNICODE;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.sandy.core.DiagnosticsLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneNodesTest {

    @Test
    public void phoneInfoDialToneAndCalls() throws Exception {
        final DiagnosticsLink link = new DiagnosticsLink();
        TelephonyManager telephony = (TelephonyManager) link.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("490154203237518");
        shadowOf(telephony).setLine1Number("5551234567");
        shadowOf(telephony).setIsNetworkRoaming(true);
        shadowOf(telephony).setVoiceCapable(true);
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        shadowOf(telephony).setServiceState(inService);

        PhoneInfoData info = get(link, "/dev/phone/info", new PhoneInfoData());
        assertEquals("490154203237518", info.imei);
        assertEquals("5551234567", info.mdn);
        assertTrue(info.isRoaming);
        assertEquals(1, get(link, "/dev/phone/dialtone", new UINT_8()).getData().intValue());

        final STRING_UNICODE number = new STRING_UNICODE();
        number.setData("5550100");
        assertEquals(200, (int) link.call(() -> link.controller.exec("/dev/phone/call/dial", number, DiagnosticsLink.WAIT)));
        Intent dial = shadowOf(link.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:5550100"), dial.getData());

        // ending a call takes the privileged phone-state permission; the SMS store is the default
        // SMS app's
        assertEquals(405, (int) link.call(() -> link.controller.exec("/dev/phone/call/terminate", DiagnosticsLink.WAIT)));
        assertEquals(403, (int) link.call(() -> link.controller.exec("/dev/phone/messages/sms/history/clear", DiagnosticsLink.WAIT)));
    }
}
