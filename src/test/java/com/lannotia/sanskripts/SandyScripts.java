package com.lannotia.sanskripts;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lannotia.smartcare.DhApp;
import com.lannotia.smartcare.sandra.SandraService;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Runs scripts by name as the app's home page does: a request to the bound SandraService, whose
 * reply comes back through the callback. The host's part (DhApp): the app started from its
 * launcher, the services it binds created for real, the main looper run while a script runs on
 * its own thread.
 */
final class SandyScripts {

    final DhApp dh = new DhApp();
    private SandraService.Sandra sandra;

    /** Starts the app as a new process would, and binds the script service as the home page does. */
    SandyScripts start() throws Exception {
        freshProcess();
        dh.start();
        sandra = (SandraService.Sandra) dh.runningService(SandraService.class).onBind(new Intent());
        return this;
    }

    void stop() {
        dh.stop();
    }

    /** Makes the app one the system image grants these (signature or privileged) permissions. */
    void privileged(String... permissions) throws Exception {
        PackageManager pm = dh.app.getPackageManager();
        PackageInfo info = pm.getPackageInfo(dh.app.getPackageName(), PackageManager.GET_PERMISSIONS);
        List<String> requested = new ArrayList<>(Arrays.asList(info.requestedPermissions));
        requested.addAll(Arrays.asList(permissions));
        info.requestedPermissions = requested.toArray(new String[0]);
        info.requestedPermissionsFlags = new int[requested.size()];
        Arrays.fill(info.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
        shadowOf(pm).installPackage(info);
        shadowOf(dh.app).grantPermissions(permissions);
    }

    /** The reply {status, output} of a script run by name with the input given (JSON). */
    JSONObject run(String name, String input) throws Exception {
        String request = new JSONObject().put("scriptName", name).put("input", input).put("sessionId", "test").toString();
        String[] reply = new String[1];
        new Thread(() -> sandra.execute(request, out -> reply[0] = out), "JavaBridge").start();
        if (!dh.await(() -> reply[0] != null, 60000)) {
            throw new AssertionError("no reply from " + name);
        }
        return new JSONObject(reply[0]);
    }

    /** The output of a script that answered 200. */
    JSONObject out(String name, String input) throws Exception {
        JSONObject reply = run(name, input);
        if (reply.getInt("status") != 200) {
            throw new AssertionError(name + " answered " + reply);
        }
        return new JSONObject(reply.getString("output"));
    }

    /**
     * Robolectric keeps one class loader for all tests, so the script engine's process-wide
     * singletons would still hold the previous test's application: start as a new process.
     */
    private static void freshProcess() throws ReflectiveOperationException {
        for (String[] singleton : new String[][]{
                {"com.lannotia.smartcare.sandra.Executor", "executor"},
                {"com.lannotia.smartcare.sandra.Loader", "loader"},
                {"com.lannotia.sandy.core.RuntimeContext", "runtimeContext"},
                {"com.lannotia.sandy.core.accounts.UserAttributes", "ourInstance"},
                {"com.lannotia.sandy.core.anchor.AnchorChannel", "sandyContext"}}) {
            field(Class.forName(singleton[0]), singleton[1]).set(null, null);
        }
        field(Class.forName("com.lannotia.sandy.core.anchor.AnchorChannel"), "url").set(null, "");
        ((Map<?, ?>) field(Class.forName("com.lannotia.smartcare.sandybridge.SandyBridge"), "bridgeMap").get(null)).clear();
        ((Map<?, ?>) field(Class.forName("com.lannotia.smartcare.sandra.Interactive"), "instances").get(null)).clear();
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
