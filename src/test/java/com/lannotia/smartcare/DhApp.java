package com.lannotia.smartcare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lannotia.smartcare.sandra.WebAppInterface;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The host's part of starting the DH app, as Android does it: the Application comes from the
 * manifest (Robolectric builds it), the launcher activity is the one the manifest's MAIN/LAUNCHER
 * filter names, started by an Intent, the services the app binds are created and bound for real,
 * and the main looper runs.
 */
public final class DhApp {

    public final Application app = RuntimeEnvironment.getApplication();
    public ActivityController<? extends Activity> controller;

    public DhApp() {
        freshProcess();
    }

    /**
     * Robolectric keeps one class loader for all tests, so the app's process-wide singletons would
     * still hold the previous test's application: start as a new process does.
     */
    private static void freshProcess() {
        // the diagnostics part's singletons, and the script engine's bridges
        ReflectionHelpers.callStaticMethod(com.lannotia.sandy.core.DiagnosticsLink.class, "freshProcess");
        for (Class<?> type : new Class<?>[] {com.lannotia.smartcare.sandra.Executor.class,
                com.lannotia.smartcare.sandra.Loader.class, com.lannotia.sandy.core.RuntimeContext.class,
                com.lannotia.smartcare.Ratings.RatingsStoreManager.class, com.lannotia.sandy.core.accounts.UserAttributes.class,
                com.lannotia.enrollment.Registration.class, com.lannotia.enrollment.AppUpdateManager.class}) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    ReflectionHelpers.setStaticField(field, null);
                }
            }
        }
        ((Map<?, ?>) ReflectionHelpers.getStaticField(com.lannotia.smartcare.sandra.Interactive.class, "instances")).clear();
        for (String triggers : new String[] {"enrollTriggers", "connectTriggers", "supportTriggers", "snapshotTriggers"}) {
            ReflectionHelpers.setStaticField(com.lannotia.smartcare.events.TriggerReceiver.class, triggers, "");
        }
    }

    /** Starts the launcher activity and runs the main looper until the home page is bound. */
    public Activity start() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        if (launchers.isEmpty()) {
            throw new IllegalStateException("no MAIN/LAUNCHER activity in " + app.getPackageName());
        }
        Intent launch = new Intent(main).setClassName(app, launchers.get(0).activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launchers.get(0).activityInfo.name);
        controller = Robolectric.buildActivity(type, launch).setup();
        idle();
        return controller.get();
    }

    /** Closes the screen as the user leaving it does, and lets the services unbind. */
    public void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
            idle();
        }
        System.clearProperty("robolectric.bindRealServices");
    }

    /**
     * Delivers a start request to an app service as Android does: to the running instance (one
     * the app has bound) or to a new one, created first.
     */
    public <T extends Service> T startService(Class<T> type, Intent intent) {
        T service = runningService(type);
        if (service == null) {
            service = Robolectric.buildService(type, intent).create().get();
        }
        service.onStartCommand(intent, 0, ++startId);
        idle();
        return service;
    }

    private int startId;

    /** The instance of an app service that is running because the app bound it, or null. */
    public <T extends Service> T runningService(Class<T> type) {
        Object bound = ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices");
        Map<ComponentName, ?> records = ReflectionHelpers.getField(bound, "records");
        Object record = records.get(new ComponentName(app, type));
        return record == null ? null : type.cast(ReflectionHelpers.getField(record, "service"));
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, at most the given time. */
    public boolean await(Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle();
            Thread.sleep(5);
        }
        return true;
    }

    /**
     * Runs a script by name as the home page does: smartcare.execute(request, callback, name,
     * refObj, currentUrl) from the page's JavaScript thread. Returns what the app hands the page's
     * Handler(name, callback, response, '', refObj) as response, read as the page reads it.
     */
    public JSONObject runScript(String name, String input) throws Exception {
        WebAppInterface smartcare = (WebAppInterface) page().getJavascriptInterface("smartcare");
        String request = new JSONObject().put("scriptName", name).put("input", input)
                .put("sessionId", "home").toString();
        String prefix = "Handler('" + name + "','showReply','";
        String suffix = "','','ref')";
        int seen = page().getScripts().size();
        new Thread(() -> smartcare.execute(request, "showReply", name, "ref", ""), "JavaBridge").start();
        String[] call = new String[1];
        if (!await(() -> {
            List<String> scripts = page().getScripts();
            for (int i = seen; i < scripts.size(); i++) {
                if (scripts.get(i).startsWith(prefix) && scripts.get(i).endsWith(suffix)) {
                    call[0] = scripts.get(i);
                    return true;
                }
            }
            return false;
        }, 60000)) {
            throw new AssertionError("no Handler() call for " + name + " in " + page().getScripts());
        }
        return new JSONObject(jsString(call[0].substring(prefix.length(), call[0].length() - suffix.length())));
    }

    /**
     * The value of a single-quoted JavaScript string literal's body, read as the page's script
     * engine reads it; a quote or line break that would end or break the literal fails.
     */
    private static String jsString(String literal) {
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            if (c == '\'' || c == '\n' || c == '\r') {
                throw new AssertionError("the page's script breaks at " + i + ": " + literal);
            }
            if (c == '\\') {
                c = literal.charAt(++i);
                int digits = c == 'x' ? 2 : c == 'u' ? 4 : 0;
                if (digits > 0) {
                    c = (char) Integer.parseInt(literal.substring(i + 1, i + 1 + digits), 16);
                    i += digits;
                } else if ("bfnrtv0".indexOf(c) >= 0) {
                    c = "\b\f\n\r\t\u000b\0".charAt("bfnrtv0".indexOf(c));
                }
            }
            value.append(c);
        }
        return value.toString();
    }

    /** The first WebView on the screen, or null. */
    public WebView webView() {
        return find(controller.get().getWindow().getDecorView(), WebView.class);
    }

    public PageWebView page() {
        return Shadow.extract(webView());
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the screen shows: the visible views' texts, and for a WebView its URL and title. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        describe(controller.get().getWindow().getDecorView(), "", out);
        return out.toString();
    }

    private static void describe(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            out.append(indent).append("WebView ").append(((WebView) view).getUrl())
                    .append(" \"").append(((WebView) view).getTitle()).append("\"\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent).append(view.getClass().getSimpleName()).append(" \"")
                    .append(((TextView) view).getText()).append("\"\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
