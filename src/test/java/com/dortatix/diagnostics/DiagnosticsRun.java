package com.dortatix.diagnostics;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dortatix.framework.services.device.helpers.diagnostics.DianogsticsHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import promise.Promise;
import promise.TriggerListener;

/**
 * Runs one diagnostics test as the client does: the device service builds a DianogsticsHandler
 * (startDiagnosticTest) on the bridge's thread with the client's promise, the test's activity is
 * started from the Intent the launcher sent, and the result arrives at the promise.
 */
public class DiagnosticsRun {
    private static final AtomicInteger SESSIONS = new AtomicInteger(100);
    public final int session = SESSIONS.incrementAndGet();
    public final Promise promise = new Promise();
    public final List<JSONObject> progress = new CopyOnWriteArrayList<>();
    public ActivityController<? extends Activity> controller;

    public DiagnosticsRun() {
        promise.addTriggerListener(new TriggerListener() {
            @Override
            public void onTrigger(Object event) {
                progress.add((JSONObject) event);
            }
        });
    }

    /** Asks for the test named as the client names it, with its parameters, from the bridge's thread. */
    public void begin(final String test, final JSONObject params) {
        final Application app = RuntimeEnvironment.getApplication();
        new Thread(() -> new DianogsticsHandler((short) 1, session, app, promise, test, params)).start();
    }

    /** Starts the test and returns its activity. */
    public Activity start(final String test, final JSONObject params) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        begin(test, params);
        Intent started = null;
        for (int i = 0; i < 500 && started == null; i++) {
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
        while (promise.getValue() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        JSONObject value = (JSONObject) promise.getValue();
        assertNotNull("no result", value);
        return value.getJSONObject("result");
    }

    /** The result the test reported, e.g. "pass", and its reason. */
    public static String outcome(JSONObject result) throws Exception {
        JSONObject value = result.getJSONObject("value");
        return value.getString("result") + ":" + value.optString("reason");
    }

    /** Waits until the test sent progress to the client (a question's answer), and returns it. */
    public JSONObject nextProgress(long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (progress.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no progress", progress.isEmpty() ? null : progress.get(0));
        return progress.remove(0).getJSONObject("progress");
    }
}
