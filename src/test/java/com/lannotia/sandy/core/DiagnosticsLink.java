package com.lannotia.sandy.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.lannotia.diagnostics.Diagnostics;
import com.lannotia.diagnostics.messages.bearer.Set;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.smartcare.sandybridge.SandyBridge;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Test side of the diagnostics link: the client the script runtime uses (SandyBridge bound to the
 * Diagnostics tool service, DiagnosticsController over it). The test does the host's part:
 * creating the bound services and running the main looper while a client call waits on its own
 * thread, as the script engine's thread does.
 */
public final class DiagnosticsLink {

    private static final ExecutorService CLIENT = Executors.newSingleThreadExecutor();

    /**
     * How long a test's client call waits for its reply.
     */
    public static final int WAIT = 20000;

    public final Application app = RuntimeEnvironment.getApplication();
    public final DiagnosticsController controller;
    public final Diagnostics service;

    public DiagnosticsLink() {
        freshProcess();
        service = Robolectric.buildService(Diagnostics.class).create().get();
        bindable(Diagnostics.class, service.onBind(new Intent(app, Diagnostics.class)));
        SandyBridge bridge = SandyBridge.getBridge(app, Diagnostics.MODULE_ID);
        shadowOf(Looper.getMainLooper()).idle();
        controller = new DiagnosticsController(bridge);
    }

    /**
     * The client's set (DiagnosticsController.set), with a longer wait than its 6 s for a loaded
     * machine; gives the reply's status.
     */
    public short set(String node, Object value) throws Exception {
        final Set.SetRequest request = new Set.SetRequest();
        request.setNode(node);
        DataRecord record = new DataRecord((byte) 1, (byte) 3);
        record.setData(value.getClass(), value);
        request.setRecord(record);
        Set.SetResponse response = (Set.SetResponse) call(() -> controller.sendWait(request, WAIT));
        return response == null ? 0 : response.getStatus();
    }

    private void bindable(Class<?> serviceClass, IBinder binder) {
        ComponentName component = new ComponentName(app, serviceClass);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(component), component, binder);
    }

    /**
     * Runs a client call on the client thread and the main looper here until it returns.
     */
    public <T> T call(Callable<T> call) throws Exception {
        return finish(begin(call));
    }

    /**
     * Starts a client call on the client thread; finish waits for it.
     */
    public <T> Future<T> begin(Callable<T> call) {
        // the services the app binds on the way (the diagnostics engine) are created and bound
        // for real while the call runs
        System.setProperty("robolectric.bindRealServices", "true");
        return CLIENT.submit(call);
    }

    public <T> T finish(Future<T> result) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!result.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        System.clearProperty("robolectric.bindRealServices");
        return result.get(1, TimeUnit.SECONDS);
    }

    /**
     * Runs the main looper until the condition holds (at most 10 s).
     */
    public void await(Callable<Boolean> condition) throws Exception {
        await(condition, 10000);
    }

    /**
     * Runs the main looper for a second, to let what is under way arrive.
     */
    public void settle() throws Exception {
        await(() -> false, 1000);
    }

    private void await(Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Robolectric keeps one class loader for all tests, so the process-wide singletons of the
     * diagnostics part would still hold the previous test's application: start as a new process.
     */
    private static void freshProcess() {
        try {
            ((Map<?, ?>) field(SandyBridge.class, "bridgeMap").get(null)).clear();
            field(com.lannotia.diagnostics.casemgmt.CaseManager.class, "caseManager").set(null, null);
            field(com.lannotia.diagnostics.casemgmt.AgentHelper.class, "ourInstance").set(null, null);
            field(com.lannotia.diagnostics.EngineConnection.class, "ourInstance").set(null, null);
            field(com.lannotia.diagnostics.modules.helper.battery.lollipop.ApBatteryStats.class, "apBatteryStats").set(null, null);
            ((Map<?, ?>) field(com.lannotia.diagnostics.modules.helper.PhoneListener.class, "instances").get(null)).clear();
            ((Map<?, ?>) field(com.lannotia.diagnostics.modules.helper.StorageMeasurement.class, "sInstances").get(null)).clear();
            field(com.lannotia.diagnostics.DMObjectManager.class, "isLoaded").set(null, false);
            ((Map<?, ?>) field(com.lannotia.diagnostics.mgmt.node.Node.class, "children")
                    .get(com.lannotia.diagnostics.mgmt.node.Node.getRootNode())).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
