package com.dortatix.container;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dortatix.framework.kernel.ServiceManager;
import com.dortatix.frameworkhost.FrameworkHostService;
import com.dortatix.sdk.AppActivity;

import dispatch.IntentDispatcher;
import promise.Promise;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The host's part of running the container app, as Android does it: the Application comes from
 * the manifest (Robolectric builds it), the launcher activity is the one the manifest's
 * MAIN/LAUNCHER filter names and is started by an Intent, and what the app then asks the system to
 * start is started: its activities (a singleTop one that is on top, or brought there by
 * FLAG_ACTIVITY_CLEAR_TOP, gets the intent through onNewIntent; a finished one is destroyed) and its services (created, then onStartCommand). The
 * main looper runs between the steps. Activities the app starts outside itself are kept in
 * {@link #external}, the intents given to a running activity in {@link #newIntents}.
 */
public final class ContainerApp {

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<Intent> external = new ArrayList<>();
    /** The intents given to a running activity (onNewIntent). */
    public final List<Intent> newIntents = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    /**
     * A fresh process: Robolectric keeps class statics between the tests of one class loader and
     * the app's files between runs, so what an earlier start left there is cleared.
     */
    public ContainerApp() throws Exception {
        setStatic(ServiceManager.class, "mInstance", null);
        setStatic(FrameworkHostService.class, "starting", false);
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        FrameworkHostService.startedFlag.value = Boolean.FALSE;
        FrameworkHostService.startPromise = new Promise();
        FrameworkHostService.kernelCallback = null;
        FrameworkHostService.appActivity = null;
        FrameworkHostService.restartReceiver = null;
        IntentDispatcher.instance = null;
        AppActivity.instance = null;
        deleteChildren(app.getFilesDir());
    }

    /** The launch a user makes: MAIN/LAUNCHER, with the agent's socket name. */
    public Intent launcherIntent(String agentSocketName) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        if (launchers.isEmpty()) {
            throw new IllegalStateException("no MAIN/LAUNCHER activity in " + app.getPackageName());
        }
        return main.setClassName(app, launchers.get(0).activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("agentSocketName", agentSocketName);
    }

    /** Launches the app and runs until AppActivity shows its page. */
    public AppActivity start(String agentSocketName) throws Exception {
        launch(launcherIntent(agentSocketName));
        if (!await(() -> pageShown(), 60000)) {
            throw new AssertionError("AppActivity did not show its page");
        }
        return AppActivity.instance;
    }

    /** Starts the intent's activity as the system does, then what the app asks for in turn. */
    public void launch(Intent intent) throws Exception {
        startActivity(intent);
        route();
    }

    /** Starts what the app has asked the system to start, until it asks for nothing more. */
    public void route() throws Exception {
        idle();
        boolean more = true;
        while (more) {
            more = false;
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                startActivity(next);
                more = true;
            }
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                startService(next);
                more = true;
            }
            for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
                if (controller.get().isFinishing()) {
                    activities.remove(controller);
                    controller.pause().stop().destroy();
                    more = true;
                }
            }
            idle();
        }
    }

    private void startActivity(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            external.add(intent);
            return;
        }
        ActivityController<? extends Activity> top = top();
        ActivityController<? extends Activity> running = null;
        for (ActivityController<? extends Activity> controller : activities) {
            if (!controller.get().isFinishing() && controller.get().getClass().getName().equals(component.getClassName())) {
                running = controller;
            }
        }
        if (running != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (ActivityController<? extends Activity> above : activities.subList(activities.indexOf(running) + 1, activities.size())) {
                above.get().finish();
            }
            top = running;
        }
        ActivityInfo info = app.getPackageManager().getActivityInfo(component, 0);
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        if (running != null && running == top && singleTop) {
            newIntents.add(intent);
            if (running == activities.get(activities.size() - 1)) {
                running.pause();
            } else {
                running.restart();
            }
            running.newIntent(intent).resume();
            return;
        }
        if (top != null && !top.get().isFinishing()) {
            top.pause().stop();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        activities.add(Robolectric.buildActivity(type, intent).setup());
    }

    private void startService(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
            controller = Robolectric.buildService(type, intent).create();
            services.put(name, controller);
        }
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    /** The activity on top: the last one not finishing, or null. */
    private ActivityController<? extends Activity> top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).get().isFinishing()) {
                return activities.get(i);
            }
        }
        return null;
    }

    /** The controller of the running activity of this type, or null. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> ActivityController<T> controller(Class<T> type) {
        for (ActivityController<? extends Activity> controller : activities) {
            if (type.isInstance(controller.get())) {
                return (ActivityController<T>) controller;
            }
        }
        return null;
    }

    /** AppActivity is there, its splash gone and its page loaded. */
    public boolean pageShown() {
        AppActivity activity = AppActivity.instance;
        return activity != null && activity.webView != null && !activity.splashActive
                && activity.webView.getUrl() != null;
    }

    /** The page's web view as the engine runs it. */
    public PageWebView page() {
        return Shadow.extract(AppActivity.instance.webView);
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and starts what the app asks for, until the condition holds or the time is up. */
    public boolean await(Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            route();
            Thread.sleep(5);
        }
        return true;
    }

    /** What an activity's screen shows: the visible views' texts, and for a WebView its URL and title. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        describe(activity.getWindow().getDecorView(), "", out);
        return out.toString();
    }

    private static void describe(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            out.append(indent).append(view.getClass().getSimpleName()).append(' ')
                    .append(((WebView) view).getUrl()).append(" \"").append(((WebView) view).getTitle()).append("\"\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent).append(view.getClass().getSimpleName()).append(" \"")
                    .append(((TextView) view).getText()).append("\"\n");
        }
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void deleteChildren(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteChildren(child);
                child.delete();
            }
        }
    }
}
