package com.dortatix.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowInsetsController;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dortatix.framework.kernel.ServiceManager;
import com.dortatix.framework.services.device.helpers.battery.KeepScreenOn;
import com.dortatix.framework.services.display.IPC;
import com.dortatix.frameworkhost.FrameworkHostService;
import com.dortatix.sdk.AppActivity;
import com.dortatix.sdk.EventListener;
import com.dortatix.sdk.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import webbridge.WebViewBridge;

/** The container app's jobs, each from the app's start (ContainerApp plays the host's part). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class ContainerAppTest {

    private static final String BRIDGE_CALL = "window.onBridgeMessage(";

    @Test
    public void launcherStartsAppActivityWhichLoadsThePageOnceTheFrameworkHasLoaded() throws Exception {
        ContainerApp container = new ContainerApp();
        assertTrue(container.app instanceof ContainerApplication);
        List<String> seen = new ArrayList<>();
        container.app.registerActivityLifecycleCallbacks(new Lifecycle() {
            @Override
            public void onActivityResumed(Activity activity) {
                if (activity instanceof AppActivity) {
                    AppActivity app = (AppActivity) activity;
                    WebView splash = app.findViewById(R.id.splashWebView);
                    seen.add("resumed: framework " + FrameworkHostService.startedFlag.value + ", splash "
                            + visible(splash) + " " + splash.getUrl() + ", page " + visible(app.webView) + " " + app.webView.getUrl());
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                seen.add("destroyed: " + activity.getClass().getSimpleName());
            }
        });

        container.launch(container.launcherIntent("agent-1").setData(Uri.parse("dx://open?item=7")));
        assertTrue(container.await(container::pageShown, 60000));

        AppActivity activity = AppActivity.instance;
        assertEquals(Arrays.asList(
                "resumed: framework false, splash true file:///android_asset/splash.html, page false null",
                "destroyed: MainActivity"), seen);
        assertEquals(Boolean.TRUE, FrameworkHostService.startedFlag.value);
        assertFalse(visible(activity.findViewById(R.id.splashWebView)));
        assertTrue(visible(activity.webView));
        assertEquals("file:///android_asset/web/index.html?platform=android&item=7", activity.webView.getUrl());
        assertEquals("Container", activity.webView.getTitle());
        assertEquals("{\"agentSocketName\":\"agent-1\"}", bridge().getFlowInput());
    }

    @Test
    public void mceUrlsAreServedFromTheInstalledApplications() throws Exception {
        ContainerApp container = new ContainerApp();
        File demo = new File(container.app.getFilesDir(), "applications/demo");
        demo.mkdirs();
        write(new File(demo, "package.json"), "{\"name\":\"demo\",\"main\":\"index.html\",\"version\":\"1.0\"}");
        write(new File(demo, "mcepackagedesc"), "{}");
        write(new File(demo, "index.html"), "<p>demo</p>");
        write(new File(demo, "app.js"), "run();");
        AppActivity activity = container.start("agent-1");
        WebView view = activity.webView;

        WebResourceResponse entry = container.page().getWebViewClient().shouldInterceptRequest(view, request("mce://demo/"));
        assertEquals("<p>demo</p>", new String(entry.getData().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals("text/html", entry.getMimeType());
        WebResourceResponse script = container.page().getWebViewClient().shouldInterceptRequest(view, request("mce://demo/app.js"));
        assertEquals("run();", new String(script.getData().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals(404, container.page().getWebViewClient().shouldInterceptRequest(view, request("mce://demo/missing.js")).getStatusCode());
        assertEquals(404, container.page().getWebViewClient().shouldInterceptRequest(view, request("mce://other/")).getStatusCode());
        assertNull(container.page().getWebViewClient().shouldInterceptRequest(view, request("file:///android_asset/web/index.html")));
    }

    @Test
    public void pageCallsReachTheServicesAndGetTheirEventsAndReplies() throws Exception {
        ContainerApp container = new ContainerApp();
        container.start("agent-1");
        WebViewBridge bridge = bridge();
        List<String> changes = new ArrayList<>();
        ServiceManager.getInstance().monitor().addTriggerListener(status -> changes.add(((JSONObject) status).optString("service")
                + " " + ((JSONObject) status).optString("changedTo")));

        bridge.serviceCall("1", "display", IPC.request.LISTEN_TO_BRIGHTNESS_LEVEL_CHANGE, "{}");
        bridge.serviceCall("2", "display", IPC.request.SET_BRIGHTNESS_LEVEL, "{\"level\":40}");
        bridge.serviceCall("3", "nosuch", 1, "{}");
        JSONObject event = message(container, "1", "event");
        assertEquals("brightnessLevel", event.getJSONObject("data").getString("name"));
        assertEquals(40, event.getJSONObject("data").getJSONObject("data").getInt("value"));
        assertEquals(true, message(container, "2", "resolve").get("data"));
        assertEquals("{serviceResponse:\"notSupported\"}", message(container, "3", "reject").get("data"));
        // the absent service is looked up (and found missing) once
        assertEquals(1, Collections.frequency(changes, "Nosuch STOPPED"));

        bridge.sendNotification("1", "{\"notification\":{\"name\":\"stop\"}}");
        assertEquals(JSONObject.NULL, message(container, "1", "resolve").get("data"));
    }

    @Test
    public void aSecondLaunchGoesToTheRunningAppActivity() throws Exception {
        ContainerApp container = new ContainerApp();
        AppActivity first = container.start("agent-1");

        container.launch(container.launcherIntent("agent-2").setData(Uri.parse("dx://open?item=9")));

        assertSame(first, AppActivity.instance);
        assertFalse(first.isFinishing());
        assertEquals(1, container.newIntents.size());
        Intent forwarded = container.newIntents.get(0);
        assertEquals(AppActivity.class.getName(), forwarded.getComponent().getClassName());
        assertTrue((forwarded.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        assertEquals("dx://open?item=9", forwarded.getDataString());
        assertEquals("{\"agentSocketName\":\"agent-2\"}", forwarded.getStringExtra("flowInput"));
        assertNull(container.controller(MainActivity.class));
        // the page is loaded anew with the later launch's query and flow input
        assertEquals("file:///android_asset/web/index.html?platform=android&item=9", first.webView.getUrl());
        assertEquals("{\"agentSocketName\":\"agent-2\"}", bridge().getFlowInput());
    }

    @Test
    public void aLaunchWithUserInfoShowsThePage() throws Exception {
        ContainerApp container = new ContainerApp();
        container.launch(container.launcherIntent("agent-1").putExtra("userInfo", "user-7"));
        assertTrue(container.await(container::pageShown, 60000));
        assertEquals("{\"agentSocketName\":\"agent-1\"}", bridge().getFlowInput());
    }

    @Test
    public void theDeviceSettingKeepsTheScreenOnThroughKeepScreenOn() throws Exception {
        ContainerApp container = new ContainerApp();
        AppActivity activity = container.start("agent-1");

        bridge().serviceCall("1", "device", com.dortatix.framework.services.device.IPC.protocol.request.SET_SETTING,
                "{\"setting\":\"keepDeviceScreenOn\",\"value\":\"true\"}");
        message(container, "1", "resolve");
        assertTrue(container.await(() -> container.controller(KeepScreenOn.class) != null, 10000));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void backIsBlockedWhileTheDisplayServiceSaysSoElseGoesBackOrClosesThePage() throws Exception {
        ContainerApp container = new ContainerApp();
        AppActivity activity = container.start("agent-1");
        PageWebView page = container.page();
        page.setCanGoBack(true);

        bridge().serviceCall("1", "display", IPC.request.HANDLE_BACK_BUTTON_BEHAVIOR, "{\"enable\":false}");
        message(container, "1", "resolve");
        activity.onBackPressed();
        assertEquals(0, page.getGoBackInvocations());
        assertFalse(page.getScripts().contains("window.close()"));

        bridge().serviceCall("2", "display", IPC.request.HANDLE_BACK_BUTTON_BEHAVIOR, "{\"enable\":true}");
        message(container, "2", "resolve");
        activity.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        page.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(page.getScripts().contains("window.close()"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePageSetsTheStatusBarThroughTheDisplayService() throws Exception {
        ContainerApp container = new ContainerApp();
        AppActivity activity = container.start("agent-1");
        int lightBars = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;

        bridge().serviceCall("1", "display", IPC.request.SET_STATUS_BAR_BACKGROUND_COLOR, "{\"color\":\"#112233\"}");
        message(container, "1", "resolve");
        container.idle();
        assertEquals(0xFF112233, activity.getWindow().getStatusBarColor());
        assertEquals(0, activity.getWindow().getInsetsController().getSystemBarsAppearance() & lightBars);

        bridge().serviceCall("2", "display", IPC.request.SET_STATUS_BAR_STYLE, "{\"style\":\"dark\"}");
        message(container, "2", "resolve");
        container.idle();
        assertEquals(lightBars, activity.getWindow().getInsetsController().getSystemBarsAppearance() & lightBars);
    }

    @Test
    public void localBroadcastsAreSentAndHandled() throws Exception {
        ContainerApp container = new ContainerApp();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(container.app);
        List<String> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        };
        broadcasts.registerReceiver(receiver, new IntentFilter("sdkDidLoad"));
        broadcasts.registerReceiver(receiver, new IntentFilter("wirelessTransferResolve"));
        AppActivity activity = container.start("agent-1");
        assertEquals(Arrays.asList("sdkDidLoad"), received);

        List<String> events = new ArrayList<>();
        activity.eventListeners.put("progress", new ArrayList<>(Arrays.asList((EventListener) e -> events.add("progress " + e))));
        activity.eventListeners.put("*", new ArrayList<>(Arrays.asList((EventListener) e -> events.add("* " + e))));
        broadcasts.sendBroadcast(new Intent("sdkEventHandler").putExtra("eventName", "progress").putExtra("event", "{\"step\":2}"));
        container.idle();
        assertEquals(Arrays.asList("progress {\"step\":2}", "* {\"step\":2,\"eventName\":\"progress\"}"), events);

        Intent settings = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        broadcasts.sendBroadcast(new Intent("externalActivityHandler").putExtra("intent", settings).putExtra("pendingAction", "wirelessTransfer"));
        container.route();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, container.external.get(0).getAction());
        container.controller(AppActivity.class).pause().resume();
        container.idle();
        assertEquals(Arrays.asList("sdkDidLoad", "wirelessTransferResolve"), received);

        broadcasts.sendBroadcast(new Intent("com.dortatix.mceiotraceagent.RestartMe"));
        assertTrue(container.await(() -> AppActivity.instance != activity && container.pageShown(), 60000));
        assertTrue(activity.isDestroyed());
        assertEquals(Arrays.asList("sdkDidLoad", "wirelessTransferResolve", "sdkDidLoad"), received);
        AppActivity restarted = AppActivity.instance;
        broadcasts.sendBroadcast(new Intent("com.dortatix.mceiotraceagent.RestartMe"));
        assertTrue(container.await(() -> AppActivity.instance != restarted && container.pageShown(), 60000));
        assertNotSame(activity, AppActivity.instance);
    }

    private static WebViewBridge bridge() {
        PageWebView page = Shadow.extract(AppActivity.instance.webView);
        return (WebViewBridge) page.getJavascriptInterface("AndroidWebViewBridge");
    }

    /** Waits for the page's message of this call and type: {"id":..., "type":..., "data":...}. */
    private static JSONObject message(ContainerApp container, String id, String type) throws Exception {
        JSONObject[] found = new JSONObject[1];
        assertTrue("no " + type + " for call " + id, container.await(() -> {
            for (String script : container.page().getScripts()) {
                if (script.startsWith(BRIDGE_CALL)) {
                    JSONObject message = new JSONObject(script.substring(BRIDGE_CALL.length(), script.length() - 1));
                    if (message.getString("id").equals(id) && message.getString("type").equals(type)) {
                        found[0] = message;
                        return true;
                    }
                }
            }
            return false;
        }, 30000));
        return found[0];
    }

    private static boolean visible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    private abstract static class Lifecycle implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }
}
