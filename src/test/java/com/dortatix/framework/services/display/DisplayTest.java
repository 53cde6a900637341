package com.dortatix.framework.services.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dortatix.framework.kernel.KernelTestSupport;
import com.dortatix.frameworkhost.FrameworkHostService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DisplayTest {

    /** The app activity's part: it shows the status bar the service styles. */
    public static class HostActivity extends Activity implements DisplayDelegate {
        String statusBarColor;
        IPC.StatusBarStyle statusBarStyle;

        @Override
        public void setStatusBarColor(String color) {
            statusBarColor = color;
        }

        @Override
        public void setStatusBarStyle(IPC.StatusBarStyle style) {
            statusBarStyle = style;
        }
    }

    @After
    public void clearActivity() {
        FrameworkHostService.appActivity = null;
    }

    private static Object call(int code, JSONObject params) throws Exception {
        return KernelTestSupport.call("display", code, params).value();
    }

    @Test
    public void settingsAreReadWrittenAndStreamed() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        KernelTestSupport.startKernel();

        assertEquals(true, call(IPC.request.SET_BRIGHTNESS_LEVEL, new JSONObject().put("level", 40)));
        assertEquals(102, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(40, call(IPC.request.GET_BRIGHTNESS_LEVEL, null));
        call(IPC.request.SET_AUTO_BRIGHTNESS_STATE, new JSONObject().put("enable", true));
        assertEquals(true, call(IPC.request.GET_AUTO_BRIGHTNESS_STATE, null));
        call(IPC.request.SET_SCREEN_TIMEOUT, new JSONObject().put("timeout", 30000));
        assertEquals(30000L, call(IPC.request.GET_SCREEN_TIMEOUT, null));
        call(IPC.request.SET_TOUCH_FEEDBACK_STATE, new JSONObject().put("turnOn", true));
        assertEquals(true, call(IPC.request.IS_TOUCH_FEEDBACK_ENABLED, null));

        KernelTestSupport.Call brightness = KernelTestSupport.call("display", IPC.request.LISTEN_TO_BRIGHTNESS_LEVEL_CHANGE, null);
        KernelTestSupport.Call touch = KernelTestSupport.call("display", IPC.request.LISTEN_TO_TOUCH_FEEDBACK_STATE, null);
        call(IPC.request.SET_BRIGHTNESS_LEVEL, new JSONObject().put("level", 100));
        call(IPC.request.SET_TOUCH_FEEDBACK_STATE, new JSONObject().put("turnOn", false));
        JSONObject level = (JSONObject) brightness.events(1).get(0);
        assertEquals("brightnessLevel", level.getString("name"));
        assertEquals(100, level.getJSONObject("data").getInt("value"));
        JSONObject feedback = (JSONObject) touch.events(1).get(0);
        assertEquals(false, feedback.getJSONObject("data").getBoolean("enabled"));
        brightness.notifyClient("stop");
        touch.notifyClient("stop");
        assertNull(brightness.value());
        assertNull(touch.value());
    }

    @Test
    public void actsOnTheAppActivity() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        FrameworkHostService.appActivity = activity;
        KernelTestSupport.startKernel();

        call(IPC.request.SET_STATUS_BAR_BACKGROUND_COLOR, new JSONObject().put("color", "#112233"));
        call(IPC.request.SET_STATUS_BAR_STYLE, new JSONObject().put("style", "dark"));
        assertEquals("#112233", activity.statusBarColor);
        assertEquals(IPC.StatusBarStyle.DARK, activity.statusBarStyle);

        call(IPC.request.KEEP_SCREEN_ON, new JSONObject().put("enable", true));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        call(IPC.request.HANDLE_BACK_BUTTON_BEHAVIOR, new JSONObject().put("enable", false));
        assertTrue(context.getSharedPreferences("setBackButtonDisabled", Context.MODE_PRIVATE).getBoolean("disabled", false));

        KernelTestSupport.Call lifecycle = KernelTestSupport.call("display", IPC.request.LISTEN_TO_APP_ACTIVITY, null);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.dortatix.action.onPause"));
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.dortatix.action.onResume"));
        assertEquals("appMinimized", ((JSONObject) lifecycle.events(2).get(0)).getString("name"));
        assertEquals("appResumed", ((JSONObject) lifecycle.events(2).get(1)).getString("name"));
        // the stop ActivityForResult sends when its screen closes
        lifecycle.promise.update(new JSONObject().put("name", "stop"));
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.dortatix.action.onPause"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, lifecycle.events.size());

        assertEquals(0, call(IPC.request.GET_DISPLAY_CUTOUT_HEIGHT, null));

        // no window-area extensions here: fold state unknown, dual and rear screens unsupported
        KernelTestSupport.Call capabilities = KernelTestSupport.call("display", IPC.request.GET_DISPLAY_CAPABILITIES, null);
        JSONObject last = (JSONObject) capabilities.events(3).get(2);
        assertEquals("dualScreenDataChanged", last.getString("name"));
        assertEquals("UNKNOWN", last.getJSONObject("data").getString("foldState"));
        assertEquals("UNSUPPORTED", last.getJSONObject("data").getString("rearScreenStatus"));
        assertEquals("UNSUPPORTED", last.getJSONObject("data").getString("dualScreenStatus"));
        capabilities.notifyClient("stop");
        assertNull(capabilities.value());
    }
}
