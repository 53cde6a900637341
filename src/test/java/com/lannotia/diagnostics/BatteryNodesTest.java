package com.lannotia.diagnostics;

import static com.lannotia.diagnostics.DeviceNodesTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;

import com.lannotia.diagnostics.modules.data.BatteryInfoData;
import com.lannotia.diagnostics.modules.data.BatteryStatsData;
import com.lannotia.messages.datatype.STRING_ASCII;
import com.lannotia.sandy.core.DiagnosticsLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatteryNodesTest {

    @Test
    public void batteryInfoStatsAndTimes() throws Exception {
        DiagnosticsLink link = new DiagnosticsLink();
        // what the system's battery service broadcasts
        link.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 305).putExtra(BatteryManager.EXTRA_VOLTAGE, 4100)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));

        BatteryInfoData info = get(link, "/dev/battery/info", new BatteryInfoData());
        assertEquals(40, info.level);
        assertEquals(80, info.percentage);
        assertEquals("AC", info.charger);
        assertEquals("Charging", info.status);
        assertEquals("Good", info.health);
        assertEquals(30.5, info.temperature, 0.001);
        assertEquals(4100, info.voltage);

        BatteryStatsData stats = get(link, "/dev/battery/stats", new BatteryStatsData());
        assertEquals("AC Plugged", stats.powerSource);

        // minutes, from the stats engine fed with the battery broadcasts
        assertNotNull(Integer.valueOf(get(link, "/dev/battery/left-time", new STRING_ASCII()).getData()));
        assertNotNull(Integer.valueOf(get(link, "/dev/battery/charge-time", new STRING_ASCII()).getData()));
    }
}
