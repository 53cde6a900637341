package com.lannotia.diagnostics;

import static com.lannotia.diagnostics.DeviceNodesTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.lannotia.diagnostics.modules.data.LocationInfoData;
import com.lannotia.diagnostics.modules.objects.dev.location.LocationEnabled;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.sandy.core.DiagnosticsLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LocationNodesTest {

    @Test
    public void locationStateProvidersAndFix() throws Exception {
        final DiagnosticsLink link = new DiagnosticsLink();
        Settings.Secure.putInt(link.app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_BATTERY_SAVING);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        shadowOf(link.app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        assertEquals(LocationEnabled.LocationMode.BATTERY_SAVING.ordinal(),
                get(link, "/dev/location/enabled", new UINT_8()).getData().intValue());
        // changing it takes the privileged secure-settings permission
        final UINT_8 off = new UINT_8((byte) LocationEnabled.LocationMode.OFF.ordinal());
        assertEquals(StatusCodes.NotSupported, link.set("/dev/location/enabled", off));

        assertTrue(Arrays.asList(link.call(() -> link.controller.getAttributes("/dev/location/providers", DiagnosticsLink.WAIT)))
                .contains(LocationManager.GPS_PROVIDER));
        LocationInfoData current = get(link, "/dev/location/current", new LocationInfoData());
        assertEquals(48.85, current.latitude, 1e-9);
        assertEquals(LocationManager.GPS_PROVIDER, current.provider);
    }
}
