package com.lannotia.sanskripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.BatteryManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Job: the test family (sanskripts.sandy.test), each self-test run by name: every sandbag call it
 * makes answers (a result, none missing), logged with its time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.lannotia.smartcare.PageWebView.class)
public class SelfTestScriptsTest {

    private static final String TESTS = "com.lannotia.sanskripts.sandy.test.";
    private static final Pattern LINE = Pattern.compile("\n (\\w+) \\d+ \\(ms\\) (.*)");

    private final SandyScripts scripts = new SandyScripts();

    @Before
    public void setUp() throws Exception {
        scripts.start();
    }

    @After
    public void tearDown() {
        scripts.stop();
    }

    @Test
    public void everySelfTestGetsAnAnswerToEachCall() throws Exception {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(scripts.dh.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(scripts.dh.app)).setEnabled(false);
        scripts.privileged(Manifest.permission.WRITE_SECURE_SETTINGS);
        scripts.dh.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));

        for (String test : new String[]{"IApplicationTest", "IAudioTest", "IBatteryTest", "IBluetoothTest",
                "IDeviceTest", "IDisplaySettingsTest", "ILocationTest", "IMessageTest", "INetworkTest", "INfcTest",
                "IPhoneTest", "IProcessTest", "IRadioTest", "IStorageTest", "IWifiTest"}) {
            String log = scripts.out(TESTS + test, "{}").getString("result");
            Matcher calls = LINE.matcher(log);
            int count = 0;
            while (calls.find()) {
                count++;
                assertFalse(test + ": " + calls.group(1) + " gave no result", calls.group(2).equals("null"));
            }
            assertTrue(test + " logged no calls", count > 0);
        }

        String apn = scripts.out(TESTS + "IApnTest", "{\"apnSettings\":{\"name\":\"Carrier\",\"apn\":\"internet\"}}").getString("result");
        assertTrue(apn, apn.contains("getPreferredApnRecord"));

        String battery = scripts.out(TESTS + "IBatteryTest", "{}").getString("result");
        assertTrue(battery, battery.contains("\"percentageRemaining\":45"));
        String nfc = scripts.out(TESTS + "INfcTest", "{}").getString("result");
        assertTrue(nfc, nfc.matches("(?s).*enableNfc \\d+ \\(ms\\) \\{\"status\":200\\}.*"));
        assertFalse(NfcAdapter.getDefaultAdapter(scripts.dh.app).isEnabled());
    }

    @Test
    public void deviceClockShowsTheTimeInAZoneEastOfGmt() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            String log = scripts.out(TESTS + "IDeviceTest", "{}").getString("result");
            Matcher clock = Pattern.compile("\"epochTime\":\"([^\"]+)\"").matcher(log);
            assertTrue(log, clock.find());
            long shown = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(clock.group(1)).getTime();
            assertTrue(clock.group(1), Math.abs(System.currentTimeMillis() - shown) < 60000);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void appInfoShowsTheInstallDate() throws Exception {
        long installed = 1600000000000L;
        PackageManager pm = scripts.dh.app.getPackageManager();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            shadowOf(pm).getInternalMutablePackageInfo(info.packageName).firstInstallTime = installed;
        }
        String log = scripts.out(TESTS + "IApplicationTest", "{}").getString("result");
        String shown = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(installed));
        assertTrue(log, log.contains("\"installedTime\":\"" + shown));
    }
}
