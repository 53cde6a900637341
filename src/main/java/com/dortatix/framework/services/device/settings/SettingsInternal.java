/*
 * Reads and changes Android device settings for a caller that expects every operation back as a
 * Result holding an answer and a ResultCode. Each public method takes string input such as "true"
 * or a number and converts it. It then writes a system or global setting through the
 * ContentResolver, queries a system service, or calls a hidden platform method through reflection.
 * When a direct change is refused or unavailable, several setters open the matching settings
 * screen through ActivityForResult, block the calling thread until that screen reports back, and
 * return continueOnDevice so the user finishes the change by hand. Most methods catch and log
 * exceptions under the "mce" tag instead of throwing, so callers tell success from failure by the
 * error code alone.
 */
package com.dortatix.framework.services.device.settings;

import logging.LogFormatter;

import android.Manifest;
import android.app.NotificationManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dortatix.diagnostics.Connectivity.BluetoothHandler;
import com.dortatix.framework.services.device.Result;
import com.dortatix.framework.services.device.execute.executables.ActivityForResult;
import com.dortatix.framework.services.device.helpers.DeviceUtilites;
import com.dortatix.framework.services.device.helpers.PermissionManager;
import com.dortatix.framework.services.device.helpers.battery.PowerUtils;
import com.dortatix.framework.services.device.helpers.connectivity.ConnectivityUsage;
import com.dortatix.framework.services.device.helpers.utils.SystemUtils;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import result.ResultCode;

/**
 * Keeps no state besides the two fields set in the constructor, so each call works only from the
 * current device settings and services.
 */
public class SettingsInternal {
    /**
     * Context used for content-resolver, system-service and activity calls; the WifiManager
     * lookups in getWifiState, setWifiState and setWifiP2pEnabled go through its application
     * context instead.
     */
    Context mContext;
    /**
     * Helper that getNFCState and getSimCardExistence use to reach the connectivity queries.
     */
    DeviceUtilites deviceUtilites;

    public SettingsInternal(Context aContext) {
        mContext = aContext;

        // Fetched once here with the same context, so later NFC and SIM queries reuse one helper.
        deviceUtilites = DeviceUtilites.getInstance(aContext);
    }

    /**
     * The timeout string must parse as an int; "30000" is written as the number 30000 to
     * SCREEN_OFF_TIMEOUT. Success is set only when putInt returns true; a parse error or any
     * exception from the write is logged and leaves the Result with the code a new Result starts
     * with.
     */
    public Result setScreenOffTimeout(final String aTimeout) {
        Log.d("mce", LogFormatter.format("[SettingsInternal] setScreenOffTimeout:" + aTimeout));

        Result result = new Result();
        int screenOffTimeoutValue;
        try {

            screenOffTimeoutValue = Integer.parseInt(aTimeout);
            if (Settings.System.putInt(
                    mContext.getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT,
                    screenOffTimeoutValue)) {
                result.setErrorCode(ResultCode.success);
            }
        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[SettingsInternal] Exception (setScreenOffTimeout): " + e));
        }
        return result;
    }

    /**
     * -1 is the default when the setting is absent and turns into the answer "unknown"; a stored
     * 60000 is answered as the string "60000", so the answer is always a string here.
     */
    public Result getScreenOffTimeout() {
        Result result = new Result();
        try {
            int screenOffTimeoutValue = Settings.System.getInt(mContext.getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT, -1);

            result.setAnswer(screenOffTimeoutValue != -1 ? String.valueOf(screenOffTimeoutValue) : "unknown");

            result.setErrorCode(ResultCode.success);
        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[SettingsInternal] Exception (getScreenOffTimeout): " + e));
        }
        return result;
    }

    /**
     * getDefaultAdapter returns null on a device without Bluetooth, so the isEnabled call throws
     * and the catch leaves the Result without a success code.
     */
    public Result getBluetoothState() {
        Result result = new Result();
        try {
            BluetoothAdapter BA = BluetoothAdapter.getDefaultAdapter();
            result.setAnswer(BA.isEnabled());
            result.setErrorCode(ResultCode.success);
        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[SettingsInternal] Exception (getBluetoothState): " + e));
        }
        return result;
    }

    /**
     * Mode 1 answers true and 0 answers false, both with success. Any other value, including the
     * -1 default for a missing setting, answers false without a success code, so only the code
     * tells "manual" apart from "unknown".
     */
    public Result getAutoScreenBrightnessState() {
        Result result = new Result();
        try {
            int tempValue = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1);

            if (tempValue == 1) {
                result.setAnswer(true);
                result.setErrorCode(ResultCode.success);
            } else if (tempValue == 0) {
                result.setAnswer(false);
                result.setErrorCode(ResultCode.success);
            } else {
                result.setAnswer(false);
            }

        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[SettingsInternal] Exception (getAutoScreenBrightnessState): " + e));
        }
        return result;
    }

    /**
     * Takes a percentage and stores it on the 0 to 255 SCREEN_BRIGHTNESS scale; success is set
     * without reading putInt's return value.
     */
    public Result setScreenBrightnessLevel(String level) {
        Result result = new Result();
        try {
            double percentLevel = Double.parseDouble(level);
            // The cast binds to percentLevel before the multiply, so the fraction is dropped first
            // and the rest is integer math: "50.7" becomes 50, then 50 * 255 / 100 = 127.
            int brightnessLevel = (int) percentLevel * 255 / 100;
            Settings.System.putInt(mContext.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, brightnessLevel);
            result.setErrorCode(ResultCode.success);
        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[SettingsInternal] Exception (setScreenBrightnessLevel): " + e));
        }
        return result;
    }

    /**
     * Reverses the conversion above: a stored 127 gives 127 / 255 * 100 = 49.8, truncated to 49,
     * so a set of 50 reads back as 49. getInt without a default throws when the setting is
     * missing, which lands in the catch and answers -1 with generalError.
     */
    public Result getScreenBrightnessLevel() {
        Result result = new Result();
        try {
            int screenBrigthness = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            result.setAnswer((int) ((screenBrigthness / (float) 255) * 100));
            result.setErrorCode(ResultCode.success);
        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[SettingsInternal] Exception (getScreenBrightnessLevel): " + e));
            result.setAnswer(-1);
            result.setErrorCode(ResultCode.generalError);
        }

        return result;
    }

    /**
     * First tries a direct write of DATA_ROAMING ("true" in any case gives 1, anything else 0) and
     * stops on success. Otherwise it opens the data roaming settings screen and waits for the
     * user, answering continueOnDevice. If that launch throws, it retries with an explicit
     * component; if both fail, the code keeps its initial value and both exceptions are logged.
     */
    public Result setDataRoamingState(String state) {

        boolean success;
        Result result = new Result();


        try {
            // An exception here is handled the same as a false return, so either one leads to the
            // settings-screen fallback below.
            success = Settings.Global.putInt(
                    mContext.getContentResolver(),
                    Settings.Global.DATA_ROAMING,
                    state.compareToIgnoreCase("true") == 0 ? 1 : 0);
        }catch (Exception e){
            success = false;
            Log.e("mce", LogFormatter.format("[SettingsInternal] (setDataRoamingState) failed to set data roaming value: " + e));
        }

        if (success)
        {
            result.setErrorCode(ResultCode.success);
        }
        else {
            try {
                // The latch lets this thread wait for the activity-result callback; await has no
                // timeout, so if the callback never runs this method never returns.
                final CountDownLatch latch = new CountDownLatch(1);

                // Route the intent to run synchronously
                Intent i = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                // The callback ignores resultCode and data, so any way of leaving the screen
                // counts the same and only releases the latch.
                ActivityForResult.startActivityForResult(mContext, i, new ActivityForResult.ActivityResultRunnable() {
                    @Override
                    public void run(int resultCode, Intent data) {
                        Log.d("mce", LogFormatter.format("[SettingsInternal] (setDataRoamingState) user returned from settings 1"));
                        latch.countDown();
                    }
                });
                latch.await();

                // Treat this item as if launched on device
                result.setErrorCode(ResultCode.continueOnDevice);
            } catch (Exception e1) {
                // Reached only when the first launch threw; this attempt names the settings
                // activity explicitly and adds FLAG_ACTIVITY_NEW_TASK, which the first intent does
                // not carry.
                try {
                    final CountDownLatch latch = new CountDownLatch(1);

                    Intent i = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setComponent(new ComponentName("com.android.phone", "com.android.phone.Settings"));
                    ActivityForResult.startActivityForResult(mContext, i, new ActivityForResult.ActivityResultRunnable() {
                        @Override
                        public void run(int resultCode, Intent data) {
                            Log.d("mce", LogFormatter.format("[SettingsInternal] (setDataRoamingState) user returned from settings 2"));
                            latch.countDown();
                        }
                    });
                    latch.await();

                    // Treat this item as if launched on device
                    result.setErrorCode(ResultCode.continueOnDevice);
                } catch (Exception e2) {
                    Log.d("mce", LogFormatter.format("[SettingsInternal] (setDataRoamingState) Set connectivityDataRoamingEnabled after ActivityNotFoundException to " + state + " Exception: " + e2));
                }
                // Runs after the inner attempt whether that attempt succeeded or not, and logs the
                // first failure.
                Log.d("mce", LogFormatter.format("Set connectivityDataRoamingEnabled to " + state + " Exception: " + e1));
            }
        }

        return result;
    }

    /**
     * Combines three sources into one boolean: the plain DATA_ROAMING setting, the first numbered
     * per-slot setting that reads 1, and on API 29 and above with READ_PHONE_STATE the
     * TelephonyManager answer. Inner read failures are logged and skipped, so one bad key does not
     * stop the others.
     */
    public Result getDataRoamingState() {

        Result result = new Result();

        try {
            boolean gsmRoamingEnabled = false;
            boolean cdmaRoamingEnabled = false;
            int cur = 0;

            try {
                cur = Settings.Global.getInt(mContext.getContentResolver(),
                        Settings.Global.DATA_ROAMING, -1);
                if (1 == cur) {
                    gsmRoamingEnabled = true;
                }
            } catch (Exception e) {
                Log.e("mce", LogFormatter.format("[SettingsInternal] (getDataRoamingState) failed to get data roaming, Exception1: " + e));
            }

            // Check the numbered roaming settings data_roaming0 to data_roaming5
            for (int i = 0; i < 6; i++) {
                try {
                    // The key is built by string concatenation, so DATA_ROAMING + 0 names the key
                    // with a 0 suffix. The loop stops at the first slot that reads 1 or at the
                    // first exception; a missing slot reads -1 and the loop moves on.
                    cur = Settings.Global.getInt(mContext.getContentResolver(),
                            Settings.Global.DATA_ROAMING + i, -1);
                } catch (Exception e) {
                    Log.e("mce", LogFormatter.format("[SettingsInternal] (getDataRoamingState) failed to get data roaming, Exception2: " + e));
                    break;
                }
                if (1 == cur) {
                    cdmaRoamingEnabled = true;
                    break;
                }
            }

            // On API 29 and above this assignment replaces whatever the numbered-key loop found,
            // so with the permission the per-slot values no longer count; without the permission
            // the loop result stands.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (PermissionManager.hasPermission(mContext, Manifest.permission.READ_PHONE_STATE)) {
                    final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    cdmaRoamingEnabled = tm.isDataRoamingEnabled();
                } else {
                    Log.w("mce", LogFormatter.format("[SettingsInternal] (getDataRoamingState) missing phoneState permission"));
                }
            }

            // Example: DATA_ROAMING reads 0, slot 2 reads 1, API 28, giving false || true, which
            // is true.
            result.setAnswer(gsmRoamingEnabled || cdmaRoamingEnabled);
            result.setErrorCode(ResultCode.success);
        } catch (Exception e) {
            // Reached only by an exception outside the inner try blocks, such as from the
            // permission check or TelephonyManager; the answer is then false with generalError.
            result.setErrorCode(ResultCode.generalError);
            result.setAnswer(Boolean.FALSE);
            Log.e("mce", LogFormatter.format("[SettingsInternal] Exception (getDataRoamingState): " + e));
        }
        return result;
    }

    /**
     * Only "true" in any case turns automatic mode on (1); any other string, "yes" included,
     * writes manual mode (0). There is no try block, so a null state or any exception from the
     * write reaches the caller.
     */
    public Result setAutoScreenBrightnessState(String state) {
        Result result = new Result();
        boolean brightnessState = state.compareToIgnoreCase("true") == 0 ? true : false;
        if (brightnessState){
            if (Settings.System.putInt(mContext.getContentResolver(),  Settings.System.SCREEN_BRIGHTNESS_MODE, 1)) {
                result.setErrorCode(ResultCode.success);
            }
        }
        else{
            if (Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0)) {
                result.setErrorCode(ResultCode.success);
            }
        }
        return result;
    }

    /**
     * Does not write the setting in the normal case: it opens the airplane mode screen, waits, and
     * returns continueOnDevice so the user toggles it. The state argument is used only when no
     * activity handles that screen, and then AIRPLANE_MODE_ON is written directly.
     */
    public Result setAirplaneModeState(String state) {
        Result result = new Result();

        final Object lock = new Object();

        try {
            // The lock is held from the launch until wait releases it, so a callback on another
            // thread cannot call notify before this thread is waiting, which would leave wait
            // blocked forever.
            synchronized (lock) {
                Intent i = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                ActivityForResult.startActivityForResult(mContext, i, new ActivityForResult.ActivityResultRunnable() {
                    @Override
                    public void run(int resultCode, Intent data) {
                        synchronized (lock) {
                            lock.notify();
                        }
                    }
                });

                try {
                    // An interrupt is only logged, and the method still goes on to report
                    // continueOnDevice.
                    lock.wait();
                } catch (InterruptedException e1) {
                    Log.e("mce", LogFormatter.format("[SettingsInternal] InterruptedException (setAirplaneModeState) " + e1));
                }
            }

            // Treat this item as if launched on device
            result.setErrorCode(ResultCode.continueOnDevice);
        } catch (ActivityNotFoundException anfe) {
            // Only ActivityNotFoundException is caught here; any other exception from the launch
            // reaches the caller.
            Log.e("mce", LogFormatter.format("[SettingsInternal] ActivityNotFoundException (setAirplaneModeState) " + anfe));

            boolean airplaneMode = state.compareToIgnoreCase("true") == 0 ? true : false;
            if (Settings.Global.putInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, airplaneMode ? 1 : 0))
                result.setErrorCode(ResultCode.success);
        }

        return result;
    }

    /**
     * 1 answers true and 0 answers false, both with success; a missing value read as -1 answers
     * false without a success code.
     */
    public Result getAirplaneModeState() {
        Result result = new Result();
        try {
            int tempValue = Settings.System.getInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, -1);
            if (tempValue == 1) {
                result.setErrorCode(ResultCode.success);
                result.setAnswer(true);
            } else if (tempValue == 0) {
                result.setErrorCode(ResultCode.success);
                result.setAnswer(false);
            } else
                result.setAnswer(false);
        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[SettingsInternal] Exception (getAirplaneModeState): " + e));
        }
        return result;
    }

    /**
     * The check runs only with READ_CONTACTS granted and answers what
     * SystemUtils.GoogleAccountConfigured returns. A missing permission or any exception answers
     * false with generalError, so false together with success means the check did run.
     */
    public Result getFRPEnabled() {
        Result result = new Result();
        if (PermissionManager.hasPermission(mContext, Manifest.permission.READ_CONTACTS)) {
            boolean enabled = false;
            try {
                enabled = SystemUtils.GoogleAccountConfigured(mContext);
            } catch (Exception e) {
                Log.e("mce", LogFormatter.format("[SettingsInternal] (getFRPEnabled) Exception: " + e));
                result.setAnswer(Boolean.FALSE);
                result.setErrorCode(ResultCode.generalError);
                return result;
            }
            result.setAnswer(enabled);
            result.setErrorCode(ResultCode.success);
        } else {
            Log.e("mce", LogFormatter.format("[SettingsInternal] (getFRPEnabled) Missing permission"));
            result.setAnswer(Boolean.FALSE);
            result.setErrorCode(ResultCode.generalError);
        }

        return result;
    }

    /**
     * Answers whether Wi-Fi is enabled; any exception, for example from a null manager, leaves the
     * Result without a success code.
     */
    public Result getWifiState() {
        Result result = new Result();
        try {
            WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            result.setAnswer(wifiManager.isWifiEnabled());
            result.setErrorCode(ResultCode.success);
        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[SettingsInternal] Exception (getWifiState): " + e));
        }
        return result;
    }

    /**
     * Success follows setWifiEnabled's return value; there is no try block, so a null state or a
     * service exception reaches the caller.
     */
    public Result setWifiState(String state) {
        Result result = new Result();
        boolean wifiState = state.compareToIgnoreCase("true") == 0 ? true : false;
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.setWifiEnabled(wifiState))
            result.setErrorCode(ResultCode.success);
        return result;
    }

    /**
     * First makes sure Wi-Fi is on, then calls enableP2p by reflection. If Wi-Fi is already on,
     * state is ignored; otherwise state goes to setWifiEnabled, so with "false" and Wi-Fi off the
     * P2P step runs only if that call still returns true.
     */
    public Result setWifiP2pEnabled(String state) {
        Result result = new Result();
        boolean success = false;

        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled())
            success = true;
        else if (wifiManager.setWifiEnabled(state.compareToIgnoreCase("true") == 0 ? true : false))
            success = true;

        if (success) {

            final WifiP2pManager manager = (WifiP2pManager) mContext.getSystemService(Context.WIFI_P2P_SERVICE);
            // A new channel on the main looper is created on every call and passed to enableP2p;
            // the listener is null, so losing the channel goes unnoticed here.
            final WifiP2pManager.Channel channel = manager.initialize(mContext.getApplicationContext(), Looper.getMainLooper(), null);


            try {
                // enableP2p is looked up by name; if the platform lacks it, getMethod throws and
                // the Result keeps its initial code.
                Class<?> p2pManagerClass = Class.forName("android.net.wifi.p2p.WifiP2pManager");
                Method methodEnableP2p = p2pManagerClass.getMethod("enableP2p", new Class[]{WifiP2pManager.Channel.class});
                methodEnableP2p.invoke(manager, channel);

                result.setErrorCode(ResultCode.success);

            } catch (Exception e) {
                Log.d("mce", LogFormatter.format("[SettingsInternal] setWifiP2pEnabled Exception: " + e));
            }
        }
        return result;
    }

    /**
     * Calls setWifiApEnabled by reflection with a null configuration and the requested state. Its
     * boolean return is not read, so success means only that the method was found and invoked
     * without throwing.
     */
    public Result setHotSpotEnabled(String state) {
        Result result = new Result();
        boolean HotSpotState = state.compareToIgnoreCase("true") == 0 ? true : false;
        // Arguments in parameter order: the configuration first, then the boolean.
        Object[] args = new Object[]{null, HotSpotState};
        try {
            WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            Method method = wifi.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            method.invoke(wifi, args);

            result.setErrorCode(ResultCode.success);
        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[SettingsInternal] Exception (setHotSpotEnabled): " + e));
        }
        return result;
    }

    /**
     * Reads getWifiApState by reflection and maps its integer: 12 and 13 answer true, 10 and 11
     * answer false, both with success. Any other value, a null WifiManager or a reflection failure
     * returns a Result with no answer and no success code.
     */
    public Result getHotSpotEnabled() {
        Result result = new Result();
        try {

            WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            if (wifi == null)
                return result;
            Method method = wifi.getClass().getMethod("getWifiApState");
            // invoke returns an Integer, which the cast unboxes; a null return would throw here
            // and be caught below.
            int apState = (int) method.invoke(wifi);
            switch (apState) {
                case 12:// fall through
                case 13: {
                    result.setAnswer(Boolean.TRUE);
                    result.setErrorCode(ResultCode.success);
                    break;
                }
                case 10: // fall through
                case 11: {
                    result.setAnswer(Boolean.FALSE);
                    result.setErrorCode(ResultCode.success);
                    break;
                }
                default:
                    break;
            }


        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[SettingsInternal] Exception (getHotSpotEnabled): " + e));
        }
        return result;
    }

    /**
     * "true" maps to a duration of 0 and anything else to 1, sent as EXTRA_DISCOVERABLE_DURATION.
     * The callback is null and nothing waits, so success means only that the request was launched,
     * not that the user accepted or the scan mode changed.
     */
    public Result setBluetoothDiscoverable(String state) {
        Result result = new Result();
        int duration_sec = state.compareToIgnoreCase("true") == 0 ? 0 : 1;
        try {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, duration_sec);
            ActivityForResult.startActivityForResult(mContext, discoverableIntent, null);

            result.setErrorCode(ResultCode.success);
        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[SettingsInternal] Exception (setBluetoothDiscoverable): " + e));
            result.setErrorCode(ResultCode.generalError);
        }
        return result;
    }


    /**
     * On API 31 and above it needs BLUETOOTH_CONNECT and returns generalError at once without it.
     * Otherwise it passes the request to BluetoothHandler and blocks until the callback fills in
     * answer and code; the latch has no timeout, so a callback that never fires keeps this call
     * waiting.
     */
    public Result setBluetoothState(String state) {
        // Final so the anonymous callback can write into the same Result that this method returns.
        final Result res = new Result();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (mContext.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                res.setErrorCode(ResultCode.generalError);
                return res;
            }
        }

        BluetoothHandler bthandler = BluetoothHandler.getInstance(mContext);

        final CountDownLatch latch = new CountDownLatch(1);

        bthandler.setBluetoothState(state.compareToIgnoreCase("true") == 0 ? true : false, new BluetoothHandler.BluetoothResultCallback() {
            @Override
            public void onResult(boolean success) {
                res.setAnswer(success);
                res.setErrorCode(success ? ResultCode.success : ResultCode.generalError);
                latch.countDown();
            }
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            // On interrupt the Result is returned as the callback has left it, which may be with
            // no answer set.
            Log.e("mce", LogFormatter.format("[SettingsInternal] (setBluetoothState) Exception: " + e));
        }

        return res;
    }

    /**
     * Uses the same permission gate as setBluetoothState. Only SCAN_MODE_CONNECTABLE_DISCOVERABLE
     * answers true; the other scan modes answer false. A missing adapter throws inside the try and
     * answers generalError.
     */
    public Result getIsBluetoothDiscoverable() {
        Result result = new Result();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            if (mContext.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                result.setErrorCode(ResultCode.generalError);
                return result;
            }


        try {
            boolean retVal = false;
            BluetoothAdapter BA = BluetoothAdapter.getDefaultAdapter();
            if (BA.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE)
                retVal = true;
            result.setErrorCode(ResultCode.success);
            result.setAnswer(retVal);
        } catch (Exception e) {
            result.setErrorCode(ResultCode.generalError);
            Log.d("mce", LogFormatter.format("[SettingsInternal] Exception (getIsBluetoothDiscoverable): " + e));
        }
        return result;
    }

    /**
     * Asks ConnectivityUsage.toggleGPS to switch location; if that throws, it opens the location
     * settings screen instead and returns continueOnDevice without waiting for the user.
     */
    public Result setGPSState(String state) {
        Result result = new Result();
        try {
            boolean GPSState = state.compareToIgnoreCase("true") == 0 ? true : false;
            ConnectivityUsage.toggleGPS(mContext, GPSState);
            result.setErrorCode(ResultCode.success);
        } catch (Exception e) {
            // FLAG_ACTIVITY_NEW_TASK is needed because startActivity may be called on a context
            // that is not an activity; an exception from this launch is not caught.
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            result.setErrorCode(ResultCode.continueOnDevice);
        }
        return result;
    }

    /**
     * Checks only the GPS provider; network-based location is reported separately by
     * getNetworkLocationState.
     */
    public Result getGPSState() {
        Result result = new Result();
        try {
            LocationManager service = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
            result.setAnswer(enabled);
            result.setErrorCode(ResultCode.success);
        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[SettingsInternal] Exception (getGPSState): " + e));
        }
        return result;
    }

    public Result getNetworkLocationState() {
        Result result = new Result();
        try {
            LocationManager service = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            boolean enabled = service.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            result.setAnswer(enabled);
            result.setErrorCode(ResultCode.success);
        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[SettingsInternal] Exception (getNetworkLocationState): " + e));
        }
        return result;
    }


    /**
     * True when an active network exists and is connected or connecting, of any type, Wi-Fi
     * included; no active network answers false with success.
     */
    public Result getDataState() {
        Result result = new Result();

        // Looked up outside the try, so a failure in this lookup is not caught.
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            result.setAnswer(activeNetInfo != null && activeNetInfo.isConnectedOrConnecting());
            result.setErrorCode(ResultCode.success);
        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[SettingsInternal] Exception (getDataState): " + e));
        }
        return result;
    }

    /**
     * Reports the account-wide automatic sync switch; there is no try block and success is always
     * set.
     */
    public Result getDataSync() {
        Result result = new Result();

        result.setAnswer(ContentResolver.getMasterSyncAutomatically());
        result.setErrorCode(ResultCode.success);

        return result;
    }

    /**
     * Maps the interruption filter to a JSON object with "enabled" and "status". Priority, none
     * and alarms count as enabled; all, unknown and any unlisted value count as disabled, the last
     * with an empty status. The object is set as the answer even after a failure, when it may lack
     * one or both keys.
     */
    public Result getDNDStatus() {
        Result result = new Result();
        JSONObject dndObject = new JSONObject();
        try {
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            int interruptionFilter = notificationManager.getCurrentInterruptionFilter();
            boolean enabled;
            String status;
            switch (interruptionFilter) {
                case NotificationManager.INTERRUPTION_FILTER_UNKNOWN:
                    status = "Unknown";
                    enabled = false;
                    break;
                case NotificationManager.INTERRUPTION_FILTER_ALL:
                    status = "Off";
                    enabled = false;
                    break;
                case NotificationManager.INTERRUPTION_FILTER_PRIORITY:
                    status = "Priority Silence";
                    enabled = true;
                    break;
                case NotificationManager.INTERRUPTION_FILTER_NONE:
                    status = "Total Silence";
                    enabled = true;
                    break;
                case NotificationManager.INTERRUPTION_FILTER_ALARMS:
                    status = "Alarms Only";
                    enabled = true;
                    break;
                default:
                    status = "";
                    enabled = false;
                    break;
            }
            result.setErrorCode(ResultCode.success);
            dndObject.put("enabled", enabled);
            dndObject.put("status", status);
        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[SettingsInternal] Exception (getDNDStatus): " + e));
            result.setErrorCode(ResultCode.generalError);
        }
        result.setAnswer(dndObject);
        return result;
    }

    public Result getPowerSavingMode() {
        Result result = new Result();
        try {
            PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            if (powerManager.isPowerSaveMode()) {
                result.setErrorCode(ResultCode.success);
                result.setAnswer(true);
            } else {
                result.setErrorCode(ResultCode.success);
                result.setAnswer(false);
            }
        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[SettingsInternal] Exception (getPowerSavingMode): " + e));
        }
        return result;
    }

    /**
     * Only "true" in any case keeps the screen on. A new PowerUtils is built on each call, and its
     * boolean return picks success or generalError.
     */
    public Result keepDeviceScreenOn(String state) {
        Log.d("mce", LogFormatter.format("[SettingsInternal] keepDeviceScreenOn"));
        Result result = new Result();
        boolean keepScreenOn = state.compareToIgnoreCase("true") == 0;
        result.setErrorCode(new PowerUtils(mContext).KeepDeviceScreenTurnedOn(keepScreenOn) ? ResultCode.success : ResultCode.generalError);
        return result;
    }

    /**
     * Gathers the PermissionManager checks into one JSON object under fixed keys that callers read
     * by name, so renaming a key changes the output. An exception from any check drops the whole
     * object and leaves no success code.
     */
    public Result getPermissionData() {
        Result result = new Result();
        try {
            JSONObject permissionObject = new JSONObject();
            permissionObject.put("hasAccessibilityServiceEnabled", PermissionManager.hasAccessibilityServiceEnabled(mContext));
            permissionObject.put("hasDataUsagePermissions", PermissionManager.CheckUsageStatsPermission(mContext));
            permissionObject.put("hasSystemSettingsPermissions", PermissionManager.hasWriteSettingsPermissions(mContext));
            permissionObject.put("hasSystemSecureSettingsPermissions", PermissionManager.isWriteSecureSettingsGranted(mContext));
            permissionObject.put("hasManageExternalStoragePermission", PermissionManager.hasManageExternalStoragePermission());
            permissionObject.put("hasInstallApplicationsPermission", PermissionManager.hasInstallAppsPermission(mContext));
            permissionObject.put("hasWifiDirectPermission", PermissionManager.hasWifiDirectPermission(mContext));
            permissionObject.put("requiredRuntimePermissionsByGroup", PermissionManager.getPermissionGroupMapping(mContext));
            permissionObject.put("neverAskAgainStatus", PermissionManager.userOptedNeverShowAgain(mContext));
            result.setAnswer(permissionObject);
            result.setErrorCode(ResultCode.success);
        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[SettingsInternal] Exception (getPermissionData): " + e));
        }
        return result;
    }

    /**
     * getWallpaperInfo returns null when the current wallpaper is a static image, so null answers
     * false and any info answers true.
     */
    public Result getLiveWallpaper() {
        Result result = new Result();
        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(mContext);
            WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();

            if (wallpaperInfo == null) {
                result.setErrorCode(ResultCode.success);
                result.setAnswer(false);
            } else {
                result.setErrorCode(ResultCode.success);
                result.setAnswer(true);
            }
        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[SettingsInternal] Exception (getLiveWallpaper): " + e));
        }
        return result;
    }

    /**
     * Always answers notSupported; the state argument is never read.
     */
    public Result setNFCState(String state) {
        Result result = new Result();
        result.setErrorCode(ResultCode.notSupported);
        return result;
    }

    /**
     * The NFC answer comes from the shared helper's connectivity utility; any exception leaves no
     * success code.
     */
    public Result getNFCState() {
        Result result = new Result();
        try {
            result.setAnswer(deviceUtilites.getConnectivityUtil().GetNFCStatus(mContext));
            result.setErrorCode(ResultCode.success);
        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[SettingsInternal] Exception (getNFCState): " + e));
        }
        return result;
    }

    /**
     * No try block, so an exception from the helper reaches the caller; otherwise success is
     * always set.
     */
    public Result getSimCardExistence() {
        Result result = new Result();
        result.setAnswer(deviceUtilites.getConnectivityUtil().GetSimCardExistence());
        result.setErrorCode(ResultCode.success);
        return result;
    }

    /**
     * Queries the carriers provider for the current APN list and the preferred APN and returns a
     * JSON array with one object per row, keyed by column name. When the current cursor is null
     * and the preferred one is not, each preferred row is returned marked activeApn. Otherwise the
     * current rows are returned, and a row is marked when its apn matches the first preferred row.
     * Any exception, including both cursors being null, answers null with generalError.
     */
    public Result getApn() {
        Result result = new Result();
        JSONArray apnArray = new JSONArray();
        // Carriers APN columns to query
        final String APNS_PROJECTION[] = {"apn", "type", "mmsc", "mmsproxy", "mmsport"};

        Uri currentApn = Uri.withAppendedPath(Uri.parse("content://telephony/carriers"),
                "current");
        Uri preferApn = Uri.withAppendedPath(Uri.parse("content://telephony/carriers"),
                "preferapn");
        Cursor cursorCurrentApn = null, cursorpreferApn = null;

        try {
            // SqliteWrapper is looked up by name; if the class or its query method is missing, the
            // exception goes to the catch below.
            Class<?> cls = Class.forName("android.database.sqlite.SqliteWrapper");
            Method method = cls.getMethod("query", Context.class, ContentResolver.class, Uri.class,
                    String[].class, String.class, String[].class, String.class);

            // The method is static, so invoke gets null as the target; the projection is followed
            // by three nulls. Because "apn" comes first in the projection, getString(0) on the
            // preferred cursor reads its apn value.
            cursorCurrentApn = (Cursor) method.invoke(null, mContext, mContext.getContentResolver(),
                    currentApn, APNS_PROJECTION, null, null, null);

            cursorpreferApn = (Cursor) method.invoke(null, mContext, mContext.getContentResolver(),
                    preferApn, APNS_PROJECTION, null, null, null);
            if (null == cursorCurrentApn && null != cursorpreferApn) {
                // getColumnCount counts columns, not rows; it bounds the inner loop over each
                // column of a row.
                int recordCount = cursorpreferApn.getColumnCount();
                for (cursorpreferApn.moveToFirst(); !cursorpreferApn.isAfterLast(); cursorpreferApn
                        .moveToNext()) {
                    JSONObject tempApn = new JSONObject();
                    for (int i = 0; i < recordCount; i++) {
                        String key = cursorpreferApn.getColumnName(i);
                        if (key != null) {
                            try {
                                tempApn.put(key, cursorpreferApn.getString(i));
                            } catch (JSONException e) {
                                Log.d("mce", LogFormatter.format("[SettingsInternal] Exception (getApn): " + e));
                            }
                        }
                    }
                    if (tempApn.has("type")) {
                        String apnType = String.valueOf(tempApn.get("type"));
                        // A type value such as "default,supl" becomes the array
                        // ["default","supl"]; a value with no comma becomes a one-element array.
                        String[] tempTypeArray = apnType.split(",");
                        tempApn.put("type", new JSONArray(tempTypeArray));
                    }

                    tempApn.put("activeApn", true);

                    apnArray.put(tempApn);
                }
            } else {
                int recordCount = cursorCurrentApn.getColumnCount();
                if (cursorpreferApn != null) {
                    // Places the preferred cursor on its first row once, so every current row
                    // below is compared with that same preferred apn.
                    cursorpreferApn.moveToFirst();
                }
                for (cursorCurrentApn.moveToFirst(); !cursorCurrentApn.isAfterLast(); cursorCurrentApn
                        .moveToNext()) {
                    JSONObject tempApn = new JSONObject();
                    for (int i = 0; i < recordCount; i++) {
                        String key = cursorCurrentApn.getColumnName(i);
                        if (key != null) {
                            try {
                                tempApn.put(key, cursorCurrentApn.getString(i));
                            } catch (JSONException e) {
                                Log.d("mce", LogFormatter.format("[SettingsInternal] Exception (getApn): " + e));
                            }
                        }
                    }

                    // The getCount check keeps an empty preferred cursor from being read; rows
                    // that do not match get no activeApn key at all rather than false.
                    if (tempApn.has("apn") && (null != cursorpreferApn && 0 < cursorpreferApn
                            .getCount())) {
                        if (tempApn.get("apn").equals(cursorpreferApn.getString(0)))
                            tempApn.put("activeApn", true);
                    }

                    if (tempApn.has("type")) {
                        String apnType = String.valueOf(tempApn.get("type"));
                        String[] tempTypeArray = apnType.split(",");
                        tempApn.put("type", new JSONArray(tempTypeArray));
                    }
                    apnArray.put(tempApn);
                }
            }

            result.setErrorCode(ResultCode.success);
        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[SettingsInternal] Exception (getApn): " + e));
            result.setErrorCode(ResultCode.generalError);
            result.setAnswer(null);
            // Returning here still runs the finally block, so both cursors are closed on failure
            // as well as on success.
            return result;
        } finally {
            if (cursorCurrentApn != null && !cursorCurrentApn.isClosed()) {
                cursorCurrentApn.close();
            }
            if (cursorpreferApn != null && !cursorpreferApn.isClosed()) {
                cursorpreferApn.close();
            }
        }

        // Set only on the success path; an empty array means the chosen cursor had no rows.
        result.setAnswer(apnArray);

        return result;
    }


}
