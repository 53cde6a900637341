package com.dortatix.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dortatix.framework.kernel.KernelTestSupport;
import com.dortatix.framework.services.device.IPC;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs one diagnostics test as the client does: the kernel is started, the client asks the device
 * service (EXECUTE, START_DIAGNOSTIC_TEST) for the test by name with its [{key,value}] parameters
 * from the bridge's (main) thread, the test's activity is started from the Intent the launcher
 * sent, questions come to the client as events and go back through ANSWER_DIAGNOSTIC_TEST, and the
 * result arrives at the call's promise.
 */
public class DiagnosticsRun {
    public KernelTestSupport.Call call;
    public ActivityController<? extends Activity> controller;
    /** The test number the client last heard with an event (what ANSWER_DIAGNOSTIC_TEST needs). */
    public int testNumber;
    private int eventsRead;

    /** Asks for the test named as the client names it, with its parameters. */
    public void begin(final String test, final JSONObject params) throws Exception {
        begin(IPC.execute.START_DIAGNOSTIC_TEST, test, params);
    }

    /** Starts the kernel as the app does, then sends the device service the start request of the key. */
    public void begin(int key, final String test, final JSONObject params) throws Exception {
        // The event bus outlives a test in Robolectric's class loader like the kernel's statics,
        // while the test numbers start again with the kernel: each run gets a fresh bus.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        KernelTestSupport.startKernel();
        request(key, test, params);
    }

    private void request(int key, final String test, final JSONObject params) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        call = KernelTestSupport.call("device", IPC.protocol.request.EXECUTE, new JSONObject().put("key", key)
                .put("params", new JSONArray().put(new JSONObject().put("value", test)).put(new JSONObject().put("value", pairs(params)))));
    }

    /** {k:v,...} as the client sends it: [{"key":k,"value":v},...]. */
    private static JSONArray pairs(JSONObject object) throws Exception {
        JSONArray pairs = new JSONArray();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String name = keys.next();
            pairs.put(new JSONObject().put("key", name).put("value", object.get(name)));
        }
        return pairs;
    }

    /** Starts the test and returns its activity. */
    public Activity start(final String test, final JSONObject params) throws Exception {
        begin(test, params);
        return started();
    }

    /** Starts a further test while the tests started before still run, and returns its activity. */
    public Activity startBeside(final String test, final JSONObject params) throws Exception {
        request(IPC.execute.START_DIAGNOSTIC_TEST, test, params);
        return started();
    }

    private Activity started() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Intent started = null;
        for (int i = 0; i < 1000 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
            if (started == null) {
                Thread.sleep(10);
            }
        }
        assertNotNull("no test activity started", started);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
        controller = Robolectric.buildActivity(cls, started).setup();
        return controller.get();
    }

    /** Waits (running the main looper) until the client's promise settles, and returns its result. */
    public JSONObject result(long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!call.settled() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no result", call.settled());
        return ((JSONObject) call.value()).getJSONObject("result");
    }

    /** The result the test reported, e.g. "pass", and its reason. */
    public static String outcome(JSONObject result) throws Exception {
        JSONObject value = result.getJSONObject("value");
        return value.getString("result") + ":" + value.optString("reason");
    }

    /** Waits until the test sent progress to the client (a question's answer), and returns it. */
    public JSONObject nextProgress(long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        List<Object> events = call.events;
        while (size(events) <= eventsRead && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no progress", size(events) > eventsRead);
        JSONObject event;
        synchronized (events) {
            event = (JSONObject) events.get(eventsRead++);
        }
        testNumber = event.getInt("testNumber");
        return event.getJSONObject("progress");
    }

    private static int size(List<Object> events) {
        synchronized (events) {
            return events.size();
        }
    }

    /** Sends the client's answer to a question back, as ANSWER_DIAGNOSTIC_TEST: test number, question id, answer. */
    public void answer(JSONObject asked, JSONObject answer) throws Exception {
        JSONObject sent = (JSONObject) KernelTestSupport.call("device", IPC.protocol.request.EXECUTE, new JSONObject()
                .put("key", IPC.execute.ANSWER_DIAGNOSTIC_TEST).put("params", new JSONArray()
                        .put(new JSONObject().put("value", testNumber))
                        .put(new JSONObject().put("value", asked.getString("id")))
                        .put(new JSONObject().put("value", pairs(answer))))).value();
        assertEquals(0, sent.getJSONObject("result").getInt("errorCode"));
    }
}
