package com.lannotia.att.devicehelp.skripts;

import static com.lannotia.att.devicehelp.skripts.Skripts.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.lannotia.smartcare.DhApp;
import com.lannotia.smartcare.PageWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;

import standin.selfcare.SelfCareServer;

/**
 * Job: the IQI alerts of the device from the self-care web service (its stand-in on 127.0.0.1,
 * set in config/ws.properties as the app reads it from its class path), kept for a day, updated
 * and answered with feedback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class IqiFamilyTest {

    private static final String DEVICE = "356938035643809-310150123456789";

    private final DhApp dh = new DhApp();
    private SelfCareServer server;
    private Path settings;

    @After
    public void tearDown() throws Exception {
        dh.stop();
        if (server != null) {
            server.close();
        }
        if (settings != null) {
            Files.delete(settings);
        }
    }

    /** Starts the stand-in and writes the app's ws.properties, with its URL, first on the class path. */
    private void startSelfCare() throws Exception {
        Properties ws = new Properties();
        try (InputStream shipped = getClass().getClassLoader().getResourceAsStream("config/ws.properties")) {
            ws.load(shipped);
        }
        server = new SelfCareServer(0, ws.getProperty("ws.instanceid"), "devicehelp", null);
        ws.setProperty("ws.connect.url", server.url());
        // the test classes' directory comes before the app's on the class path
        settings = Paths.get(getClass().getResource("IqiFamilyTest.class").toURI()).getParent()
                .resolve("../../../../../config/ws.properties").normalize();
        Files.createDirectories(settings.getParent());
        try (java.io.OutputStream out = Files.newOutputStream(settings)) {
            ws.store(out, null);
        }
    }

    @Test
    public void alertsComeFromTheServiceAreKeptForADayAndFeedbackReachesIt() throws Exception {
        startSelfCare();
        server.report(DEVICE, "BatteryDrain", "Drain", "hourly", "9");
        server.report(DEVICE, "AppCrash", "AbnormalShutdown", "daily", "mon");
        server.report(DEVICE, "AppCrash", "AbnormalShutdown", "daily", "mon");
        server.report(DEVICE, "AppCrash", "AbnormalShutdown", "daily", "tue");
        server.report("111-222", "OtherAlert", "Other", "daily", "mon");
        TelephonyManager telephony = dh.app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setDeviceId("356938035643809");
        shadowOf(telephony).setSubscriberId("310150123456789");
        dh.start();

        String alerts = "{\"iQiState\":false,\"batteryAlertId\":\"BatteryDrain\",\"crashAlertId\":\"AppCrash\","
                + "\"rebootAlertfsig\":\"AbnormalShutdown\",\"rebootAlertKey\":\"daily\"}";
        JSONObject out = run(dh, "iqi.IqiAlerts", alerts, 200);
        // battery alert kept: power save is off on a device without system permissions
        assertTrue(out.getBoolean("batterAlert"));
        assertTrue(out.getBoolean("crashAlert"));
        assertEquals(3, out.getInt("abnshtdwnCount"));

        // within a day the alerts come from what the last run stored, not from the service
        server.report(DEVICE, "AppCrash", "AbnormalShutdown", "daily", "wed");
        run(dh, "iqi.UpdateIqiAlerts", "{\"iqiAlertType\":\"202\",\"iqiAlertData\":0}", 200);
        out = run(dh, "iqi.IqiAlerts", alerts, 200);
        assertTrue(out.getBoolean("batterAlert"));
        assertFalse(out.getBoolean("crashAlert"));
        assertEquals(3, out.getInt("abnshtdwnCount"));

        run(dh, "iqi.AlertFeedback", "{\"alertId\":\"AppCrash\",\"workFlow\":\"reboot\",\"action\":\"restart\",\"actionState\":true}", 200);
        Map<String, String> feedback = server.feedback().get(0);
        assertEquals(DEVICE, feedback.get("deviceId"));
        assertEquals("AppCrash", feedback.get("alertId"));
        assertEquals("Y", feedback.get("wasAlertActedUpon"));
        assertEquals("reboot", feedback.get("workFlowTriggered"));
        assertEquals("restart", feedback.get("changeMade"));
    }
}
