package com.dortatix.framework.services.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dortatix.framework.kernel.KernelTestSupport;
import com.dortatix.framework.services.device.execute.MceAdminReceiver;
import com.dortatix.framework.services.device.execute.executables.ActivityForResult;
import com.dortatix.framework.services.device.execute.executables.CaptureQR;
import com.dortatix.framework.services.device.helpers.connectivity.LinkSpeedTests;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import promise.Promise;
import result.ResultCode;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    private static JSONArray values(Object... values) throws Exception {
        JSONArray params = new JSONArray();
        for (Object value : values) {
            params.put(new JSONObject().put("value", value));
        }
        return params;
    }

    private static JSONObject execute(int key, JSONArray params) throws Exception {
        return (JSONObject) KernelTestSupport.call("device", IPC.protocol.request.EXECUTE,
                new JSONObject().put("key", key).put("params", params)).value();
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void executeActions() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        KernelTestSupport.startKernel();

        assertEquals(0, execute(IPC.execute.OPEN_DIALER, values("5551234")).getInt("errorCode"));
        assertEquals("tel:5551234", started().getDataString());
        execute(IPC.execute.OPEN_BROWSER, values("http://127.0.0.1/help"));
        assertEquals("http://127.0.0.1/help", started().getDataString());
        assertEquals(3, execute(IPC.execute.SEARCH_MARKET, values("photo editor")).getJSONObject("result").getInt("errorCode"));
        assertTrue(started().getDataString().endsWith("q=photo+editor"));
        assertEquals(0, execute(IPC.execute.OPEN_APPLICATION_INFO, values(context.getPackageName())).getInt("errorCode"));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started().getAction());
        assertEquals(3, execute(IPC.execute.UNINSTALL_PACKAGE, values(context.getPackageName())).getJSONObject("result").getInt("errorCode"));
        assertEquals(Intent.ACTION_DELETE, started().getAction());
        assertEquals(1, execute(IPC.execute.UNINSTALL_PACKAGE, values("no.such.app")).getJSONObject("result").getInt("errorCode"));
        assertEquals(2, execute(IPC.execute.CLOSE_PROCESS, new JSONArray()).getJSONObject("result").getInt("errorCode"));
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                context.getApplicationInfo().uid, context.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertEquals(0, execute(IPC.execute.USAGE_STATS_SCREEN, new JSONArray()).getInt("errorCode"));
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, started().getAction());
        execute(IPC.execute.CREATE_SHORTCUT, new JSONArray()
                .put(new JSONObject().put("key", "url").put("value", "127.0.0.1:1"))
                .put(new JSONObject().put("key", "label").put("value", "Help")));
        Intent shortcut = shadowOf(context).getBroadcastIntents().get(shadowOf(context).getBroadcastIntents().size() - 1);
        assertEquals("Help", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

        shadowOf(context.getPackageManager()).setApplicationIcon(context.getPackageName(),
                new BitmapDrawable(context.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        JSONObject icons = execute(IPC.execute.APPLICATION_ICONS, new JSONArray()
                .put(new JSONObject().put("value", new JSONArray().put(context.getPackageName()).put("no.such.app"))));
        assertEquals(0, icons.getInt("errorCode"));
        assertFalse(icons.getJSONObject("value").getString(context.getPackageName()).isEmpty());
        assertEquals("", icons.getJSONObject("value").getString("no.such.app"));
        assertEquals(3, execute(IPC.execute.MULTIMEDIA, new JSONArray()).getJSONArray("result").length());
        assertEquals("success", execute(IPC.execute.DRAIN_BATTERY, new JSONArray()
                .put(new JSONObject().put("key", "time").put("value", 1))).getString("value"));

        // ping test: connection times to a server on this machine, with progress per attempt
        try (ServerSocket server = new ServerSocket(0)) {
            Thread accept = new Thread(() -> {
                try {
                    while (true) {
                        Socket socket = server.accept();
                        socket.close();
                    }
                } catch (Exception ignored) {
                    // closed
                }
            });
            accept.start();
            KernelTestSupport.Call ping = KernelTestSupport.call("device", IPC.protocol.request.EXECUTE, new JSONObject()
                    .put("key", IPC.execute.PING_TEST).put("params", values("http://127.0.0.1:" + server.getLocalPort() + "/", 2)));
            JSONObject result = ((JSONObject) ping.value()).getJSONObject("result");
            assertEquals(0, result.getInt("errorCode"));
            assertTrue(result.getLong("value") >= 0);
            assertEquals(2, ping.events(2).size());
        }

        // address of the last known location
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(32.08);
        location.setLongitude(34.78);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // (the geocoder here knows no addresses, so the answer stops at the position)
        JSONObject place = execute(IPC.execute.ADDRESS_INFO, new JSONArray()).getJSONObject("value");
        assertEquals(32.08, place.getDouble("latitude"), 0.0001);
        assertEquals("noAddress", place.getString("reason"));

        assertEquals("notSupported", KernelTestSupport.call("device", IPC.protocol.request.EXECUTE,
                new JSONObject().put("key", 99).put("params", new JSONArray())).reason());
        assertEquals("missingParams", KernelTestSupport.call("device", IPC.protocol.request.EXECUTE,
                new JSONObject().put("key", IPC.execute.OPEN_DIALER)).reason());
    }

    @Test
    public void aPingWithOnlyTheHostMakesOneAttempt() throws Exception {
        KernelTestSupport.startKernel();
        try (ServerSocket server = new ServerSocket(0)) {
            Thread accept = new Thread(() -> {
                try {
                    while (true) {
                        server.accept().close();
                    }
                } catch (Exception ignored) {
                    // closed
                }
            });
            accept.start();
            KernelTestSupport.Call ping = KernelTestSupport.call("device", IPC.protocol.request.EXECUTE, new JSONObject()
                    .put("key", IPC.execute.PING_TEST).put("params", values("http://127.0.0.1:" + server.getLocalPort() + "/")));
            JSONObject result = ((JSONObject) ping.value()).getJSONObject("result");
            assertEquals(0, result.getInt("errorCode"));
            assertTrue(result.getLong("value") >= 0);
            assertEquals(1, ping.events(1).size());
        }
    }

    @Test
    public void aLatencyTestConnectsToTheUrl() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        AtomicInteger accepted = new AtomicInteger();
        try (ServerSocket server = new ServerSocket(0)) {
            Thread accept = new Thread(() -> {
                try {
                    while (true) {
                        server.accept().close();
                        accepted.incrementAndGet();
                    }
                } catch (Exception ignored) {
                    // closed
                }
            });
            accept.start();
            Promise promise = new Promise();
            new LinkSpeedTests().new LatencyTest((short) 0, 1, promise, context, "http://127.0.0.1:" + server.getLocalPort() + "/");
            KernelTestSupport.waitFor(() -> promise.getValue() != null && accepted.get() == 1);
            assertTrue(((JSONObject) promise.getValue()).getLong("result") >= 0);
        }
    }

    @Test
    public void drainingWithoutElementsLeavesTheBrightnessAsItWas() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        KernelTestSupport.startKernel();
        assertEquals("success", execute(IPC.execute.DRAIN_BATTERY, new JSONArray()
                .put(new JSONObject().put("key", "time").put("value", 1))).getString("value"));
        assertEquals(120, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    @Test
    public void theDataStateIsAnsweredAsASuccess() throws Exception {
        KernelTestSupport.startKernel();
        JSONObject get = (JSONObject) KernelTestSupport.call("device", IPC.protocol.request.GET_SETTING,
                new JSONObject().put("setting", "DataState")).value();
        assertEquals(0, get.getInt("errorCode"));
        assertEquals(true, get.get("answer"));
    }

    @Test
    public void factoryResetThroughTheDeviceAdmin() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        KernelTestSupport.startKernel();
        KernelTestSupport.Call reset = KernelTestSupport.call("device", IPC.protocol.request.EXECUTE,
                new JSONObject().put("key", IPC.execute.WIPE_DEVICE).put("params", new JSONArray()));
        Intent[] admin = new Intent[1];
        KernelTestSupport.waitFor(() -> (admin[0] = started()) != null);
        assertEquals(MceAdminReceiver.AdminActivity.class.getName(), admin[0].getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(MceAdminReceiver.AdminActivity.class, admin[0]).setup().get();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        // the user activates the administrator
        ComponentName receiver = new ComponentName(context, MceAdminReceiver.class);
        DevicePolicyManager dpm = context.getSystemService(DevicePolicyManager.class);
        shadowOf(dpm).setActiveAdmin(receiver);
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, null);
        JSONObject result = ((JSONObject) reset.value()).getJSONObject("result");
        assertEquals("success", result.getString("value"));
        assertEquals(0, result.getInt("errorCode"));
        assertEquals(1, shadowOf(dpm).getWipeCalledTimes());
    }

    /** The device's camera: keeps the one whose preview runs, to show it a frame. */
    @Implements(Camera.class)
    public static class PreviewCamera extends ShadowCamera {
        static Camera previewing;
        @RealObject
        private Camera camera;

        @Implementation
        protected void startPreview() {
            super.startPreview();
            previewing = camera;
        }
    }

    @Test
    @Config(shadows = PreviewCamera.class)
    public void qrScanReturnsTheCodeSeen() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA);
        KernelTestSupport.startKernel();
        KernelTestSupport.Call scan = KernelTestSupport.call("device", IPC.protocol.request.EXECUTE, new JSONObject()
                .put("key", IPC.execute.SCAN).put("params", values("Point at the code", true, "Pair")));
        Activity trampoline = Robolectric.buildActivity(ActivityForResult.class, started()).setup().get();
        Intent capture = shadowOf(trampoline).getNextStartedActivityForResult().intent;
        CaptureQR scanner = Robolectric.buildActivity(CaptureQR.class, capture).setup().get();
        TextView title = (TextView) scanner.getActionBar().getCustomView().findViewById(com.dortatix.framework.services.device.execute.executables.R.id.qrtitle);
        assertEquals("Pair", title.getText().toString());

        // a camera frame (640x480, its luminance first) showing the code
        BitMatrix code = new QRCodeWriter().encode("pairing-4711", BarcodeFormat.QR_CODE, 300, 300);
        byte[] frame = new byte[640 * 480 * 3 / 2];
        java.util.Arrays.fill(frame, 0, 640 * 480, (byte) 255);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                if (code.get(x, y)) {
                    frame[(y + 90) * 640 + x + 170] = 0;
                }
            }
        }
        // the camera the scanner opened shows it
        ((ShadowCamera) shadowOf(PreviewCamera.previewing)).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.isFinishing());
        shadowOf(trampoline).receiveResult(capture, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // the result is delivered once the app is back in front
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.dortatix.action.onResume"));
        JSONObject result = ((JSONObject) scan.value()).getJSONObject("result");
        assertEquals("pairing-4711", result.getString("value"));
        assertEquals(0, result.getInt("errorCode"));
    }

    @Test
    public void settingsGetAndSet() throws Exception {
        KernelTestSupport.startKernel();
        JSONObject set = (JSONObject) KernelTestSupport.call("device", IPC.protocol.request.SET_SETTING,
                new JSONObject().put("setting", "ScreenOffTimeout").put("value", "60000")).value();
        assertEquals(0, set.getInt("errorCode"));
        JSONObject get = (JSONObject) KernelTestSupport.call("device", IPC.protocol.request.GET_SETTING,
                new JSONObject().put("setting", "ScreenOffTimeout")).value();
        assertEquals("60000", get.getString("answer"));
        assertEquals(1, ((JSONObject) KernelTestSupport.call("device", IPC.protocol.request.SET_SETTING,
                new JSONObject().put("setting", "ScreenOffTimeout").put("value", "soon")).value()).getInt("errorCode"));
        assertEquals(2, ((JSONObject) KernelTestSupport.call("device", IPC.protocol.request.GET_SETTING,
                new JSONObject().put("setting", "Teleport")).value()).getInt("errorCode"));

        // a settings screen's suggestion opens the screen (the device's settings app) and answers
        // once the user comes back from it
        Application context = RuntimeEnvironment.getApplication();
        ComponentName wireless = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(wireless);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(wireless,
                new IntentFilter(Settings.ACTION_WIRELESS_SETTINGS) {{ addCategory(Intent.CATEGORY_DEFAULT); }});
        KernelTestSupport.Call suggestion = KernelTestSupport.call("device", IPC.protocol.request.HANDLE_SUGGESTION, new JSONObject()
                .put("key", 5).put("values", values("suggestionWifiSettingsScreen")));
        Intent[] redirect = new Intent[1];
        KernelTestSupport.waitFor(() -> (redirect[0] = started()) != null);
        Activity trampoline = Robolectric.buildActivity(ActivityForResult.class, redirect[0]).setup().get();
        Intent screen = shadowOf(trampoline).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, screen.getAction());
        shadowOf(trampoline).receiveResult(screen, Activity.RESULT_CANCELED, null);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.dortatix.action.onResume"));
        JSONObject answer = ((JSONObject) suggestion.value()).getJSONObject("result");
        assertEquals(true, answer.get("answer"));
        assertEquals(ResultCode.continueOnDevice.ordinal(), answer.getInt("errorCode"));
    }

    @Test
    public void defaultBrowserSuggestionOpensTheBrowser() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(browser,
                new IntentFilter(Intent.ACTION_VIEW) {{ addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http"); }});
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(browser,
                new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        KernelTestSupport.startKernel();
        JSONObject answer = ((JSONObject) KernelTestSupport.call("device", IPC.protocol.request.HANDLE_SUGGESTION, new JSONObject()
                .put("key", 1).put("values", values("suggestionOpenDefaultBrowser"))).value()).getJSONObject("result");
        assertEquals(true, answer.get("answer"));
        assertEquals(ResultCode.continueOnDevice.ordinal(), answer.getInt("errorCode"));
        assertEquals(browser, started().getComponent());
    }

    @Test
    public void dialerSuggestionOpensTheDialerWithTheCodeOnTheClipboard() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(dialer,
                new IntentFilter(Intent.ACTION_DIAL) {{ addCategory(Intent.CATEGORY_DEFAULT); }});
        KernelTestSupport.startKernel();
        JSONObject answer = ((JSONObject) KernelTestSupport.call("device", IPC.protocol.request.HANDLE_SUGGESTION, new JSONObject()
                .put("key", 1).put("values", values("suggestionDialerSprintMenu"))).value()).getJSONObject("result");
        assertEquals(true, answer.get("answer"));
        assertEquals(ResultCode.continueOnDevice.ordinal(), answer.getInt("errorCode"));
        assertEquals(Intent.ACTION_DIAL, started().getAction());
        assertEquals("##72786#", context.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
    }
}
