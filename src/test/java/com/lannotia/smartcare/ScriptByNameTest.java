package com.lannotia.smartcare;

import static org.junit.Assert.assertEquals;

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

        assertEquals(501, dh.runScript("com.lannotia.att.devicehelp.skripts.misc.NoSuchScript", "{}").getInt("status"));
        assertEquals(400, dh.runScript("java.lang.Runtime", "{}").getInt("status"));
    }
}
