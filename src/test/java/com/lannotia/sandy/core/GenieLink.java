package com.lannotia.sandy.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.lannotia.core.accessibility.ScreenLayoutService;
import com.lannotia.core.resources.ApPermissions;
import com.lannotia.genie.Genie;
import com.lannotia.smartcare.sandra.Executor;
import com.lannotia.smartcare.sandra.SandyRequest;
import com.lannotia.smartcare.sandra.SandyResponse;
import com.lannotia.smartcare.sandybridge.SandyBridge;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Runs guide scripts as the app runs them: the script engine (Executor) on a script thread, its
 * runtime bound to the Genie tool service. The test does the host's part: it creates the bound
 * service, connects the accessibility service the way the system does once the user has turned it
 * on, shows screens of other apps through that service, and runs the main looper while a script
 * waits.
 */
public final class GenieLink {

    public static final String LAUNCHER = "com.android.launcher3";

    private static final ExecutorService CLIENT = Executors.newCachedThreadPool();

    public final Application app = RuntimeEnvironment.getApplication();
    public final ScreenLayoutService screen;
    private final ServiceController<ScreenLayoutService> screenController;

    public GenieLink() throws Exception {
        freshProcess();
        // as the app's start (ValetApplication) does: the permission guarding its broadcasts
        ApPermissions.setAppPermission(app.getPackageName() + ".permissions");
        // the user has allowed the app over other apps and turned its accessibility service on
        ShadowSettings.setCanDrawOverlays(true);
        // the device's home screen app
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = LAUNCHER;
        home.activityInfo.name = LAUNCHER + ".Launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        screenController = Robolectric.buildService(ScreenLayoutService.class).create();
        screen = screenController.get();
        Method connected = ScreenLayoutService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(screen);

        Genie genie = Robolectric.buildService(Genie.class).create().get();
        ComponentName component = new ComponentName(app, Genie.class);
        IBinder binder = genie.onBind(new Intent(app, Genie.class));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(component), component, binder);
        // the script engine starts with the app and binds its tools before any script runs
        Executor.get(app, new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the script on the script thread; finish gives its response (status, output JSON).
     */
    public Future<SandyResponse> script(String name, String input) {
        SandyRequest request = new SandyRequest();
        request.sessionId = "guides";
        request.scriptName = name;
        request.input = input;
        String json = JsonSerializer.getInstance().serialize(request);
        return CLIENT.submit(() -> {
            StringBuilder output = new StringBuilder();
            Executor.get(app, null).execute(json, output);
            return (SandyResponse) JsonSerializer.getInstance().deserialize(output.toString(), SandyResponse.class);
        });
    }

    public <T> T output(SandyResponse response, Class<T> type) {
        return type.cast(JsonSerializer.getInstance().deserialize(response.output, type));
    }

    /**
     * The user turns the accessibility service off.
     */
    public void close() {
        screenController.destroy();
    }

    public <T> T finish(Future<T> result) throws Exception {
        await(result::isDone, 30000);
        return result.get(1, TimeUnit.SECONDS);
    }

    /**
     * Runs the main looper until the condition holds (at most ms); false when it never did.
     */
    public boolean await(Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // one display frame: windows added meanwhile get attached and laid out
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(5);
        }
        return true;
    }

    /**
     * The window in front now holds this tree.
     */
    public void show(AccessibilityNodeInfo root) {
        shadowOf(screen).setRootInActiveWindow(root);
    }

    /**
     * The user taps the node: the system reports the click to the service.
     */
    public void click(AccessibilityNodeInfo node) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED);
        event.setPackageName(node.getPackageName());
        event.setClassName(node.getClassName());
        event.setContentDescription(node.getContentDescription());
        event.getText().add(node.getText());
        shadowOf(event).setSourceNode(node);
        screen.onAccessibilityEvent(event);
    }

    /**
     * A node of another app's window; children are added in order.
     */
    public static AccessibilityNodeInfo node(String pkg, String cls, String id, String text, Rect bounds,
                                             AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setPackageName(pkg);
        node.setClassName(cls);
        node.setViewIdResourceName(id);
        node.setText(text);
        node.setContentDescription(text);
        node.setBoundsInScreen(bounds);
        node.setEnabled(true);
        node.setVisibleToUser(true);
        node.setClickable(text != null);
        for (AccessibilityNodeInfo child : children) {
            shadowOf(node).addChild(child);
        }
        return node;
    }

    public static String resource(String name) throws IOException {
        try (InputStream in = GenieLink.class.getResourceAsStream(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        }
    }

    /**
     * Robolectric keeps one class loader for all tests, so the singletons of the guides part would
     * still hold the previous test's application: start as a new process.
     */
    private static void freshProcess() throws ReflectiveOperationException {
        ((Map<?, ?>) field(SandyBridge.class, "bridgeMap").get(null)).clear();
        field(Executor.class, "executor").set(null, null);
        field(Class.forName("com.lannotia.smartcare.sandra.Loader"), "loader").set(null, null);
        field(RuntimeContext.class, "runtimeContext").set(null, null);
        field(com.lannotia.enrollment.Registration.class, "_instance").set(null, null);
        field(com.lannotia.tutorials.player.Player.class, "playerInstance").set(null, null);
        field(com.lannotia.tutorials.builder.Builder.class, "ourInstance").set(null, null);
        field(com.lannotia.tutorials.xml.repository.TutorialRepository.class, "ourInstance").set(null, null);
        field(ScreenLayoutService.class, "instance").set(null, null);
        Class<?> enrollmentDb = Class.forName(com.lannotia.core.modules.data.EnrollmentData.class.getName() + "$EnrollmentDBHelper");
        for (Field field : enrollmentDb.getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == enrollmentDb) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
