package com.dortatix.framework.services.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dortatix.framework.kernel.KernelTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {

    @Test
    public void registeredTestLibraryRunsTheTestsAndItsResultsComeBack() throws Exception {
        KernelTestSupport.startKernel();
        KernelTestSupport.Call handler = KernelTestSupport.call("diagnostics",
                IPC.protocol.request.REGISTER_DIAGNOSTICS_LIBRARY_TESTS_HANDLER, null);

        JSONObject params = new JSONObject()
                .put("tests", new JSONArray().put("battery"))
                .put("meta", new JSONObject().put("tap", 1));
        KernelTestSupport.Call run = KernelTestSupport.call("diagnostics",
                IPC.protocol.request.RUN_DIAGNOSTICS_LIBRARY_TESTS, params);

        JSONObject runTests = (JSONObject) handler.events(1).get(0);
        assertEquals("runTests", runTests.getString("name"));
        JSONObject data = runTests.getJSONObject("data");
        assertEquals("battery", data.getJSONArray("tests").getString(0));
        String context = data.getString("context");

        // a reply of another run is not taken
        handler.promise.sendNotification(new JSONObject().put("name", "testResults")
                .put("notification", new JSONObject().put("context", "other").put("results", new JSONArray())));
        assertFalse(run.settled());

        handler.promise.sendNotification(new JSONObject().put("name", "testEvent")
                .put("notification", new JSONObject().put("context", context).put("name", "battery").put("id", "1")
                        .put("data", new JSONObject().put("progress", 50))));
        JSONObject testEvent = (JSONObject) run.events(1).get(0);
        assertEquals("testEvent", testEvent.getString("name"));
        assertEquals(50, testEvent.getJSONObject("data").getJSONObject("data").getInt("progress"));

        handler.promise.sendNotification(new JSONObject().put("name", "testResults")
                .put("notification", new JSONObject().put("context", context)
                        .put("results", new JSONArray().put(new JSONObject().put("battery", "PASS")))));
        JSONObject results = (JSONObject) run.value();
        assertEquals("PASS", results.getJSONArray("results").getJSONObject(0).getString("battery"));
    }
}
