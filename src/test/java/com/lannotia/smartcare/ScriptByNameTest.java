package com.lannotia.smartcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lannotia.smartcare.sandra.SandraService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job: a script run by name from the home page (WebAppInterface.execute → SandraService →
 * Executor → the script class), its {status, output} handed to the page's Handler().
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class ScriptByNameTest {

    private final DhApp dh = new DhApp();

    @After
    public void tearDown() {
        dh.stop();
    }

    @Test
    public void scriptRunsByNameAndUnknownOrDisallowedNamesAnswerTheirCodes() throws Exception {
        dh.start();

        JSONObject reply = dh.runScript("com.lannotia.att.devicehelp.skripts.misc.GetAppVersion", "{}");
        assertEquals(200, reply.getInt("status"));
        assertEquals("4.0.0.102", new JSONObject(reply.getString("output")).getJSONObject("appVersion").getString("value"));
        // a reply holding escaped JSON (a self-test's log of its calls' results) reaches the page
        // as its JSON text, the log's line breaks shown as <br>
        String log = new JSONObject(dh.runScript("com.lannotia.sanskripts.sandy.test.IBatteryTest", "{}")
                .getString("output")).getString("result");
        assertTrue(log, log.matches("<br> BatteryInfo \\d+ \\(ms\\) \\{\"value\":\\{\"level\":.*<br> BatteryStat .*"));

        assertEquals(501, dh.runScript("com.lannotia.att.devicehelp.skripts.misc.NoSuchScript", "{}").getInt("status"));
        assertEquals(400, dh.runScript("java.lang.Runtime", "{}").getInt("status"));
        assertEquals(501, dh.runScript("com.lannotia.sanskripts.runtime.nothing.none.Get", "[]").getInt("status"));
    }

    @Test
    public void boundServiceRunsASandbagMethodByItsRuntimeNameAndWaits() throws Exception {
        dh.start();
        SandraService.Sandra[] sandra = new SandraService.Sandra[1];
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                sandra[0] = (SandraService.Sandra) service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        dh.app.bindService(new Intent(dh.app, SandraService.class), connection, Context.BIND_AUTO_CREATE);
        dh.idle();

        StringBuilder output = new StringBuilder();
        sandra[0].execute(new JSONObject().put("scriptName", "com.lannotia.sanskripts.runtime.interactive.interactive.GetAppVersion")
                .put("input", "[]").put("sessionId", "home").toString(), output);
        dh.app.unbindService(connection);
        JSONObject reply = new JSONObject(output.toString());
        assertEquals("4.0.0.102", new JSONObject(reply.getString("output")).getString("retValue"));
    }

    @Test
    public void reopenedAppStillReachesTheDeviceDiagnostics() throws Exception {
        String batteryInfo = "com.lannotia.sanskripts.runtime.diag.battery.GetBatteryInfo";
        dh.start();
        assertEquals(200, dh.runScript(batteryInfo, "[]").getInt("status"));

        // the user leaves the home screen, the script service stops; the process stays
        dh.stop();
        dh.start();
        assertEquals(200, dh.runScript(batteryInfo, "[]").getInt("status"));
    }
}
