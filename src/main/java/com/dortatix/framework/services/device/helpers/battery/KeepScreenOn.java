/*
 * An Activity that keeps the screen on while it is shown. On create it sets FLAG_KEEP_SCREEN_ON on
 * its own window and on FrameworkHostService.appActivity, and lets touches and focus pass through
 * its own window. A local "keepDeviceScreenOff" broadcast clears both flags and finishes it.
 * Running state lives in a static flag and in the "screenKeepOnSP" preferences, and the lifecycle
 * callbacks keep both updated.
 */
package com.dortatix.framework.services.device.helpers.battery;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import logging.LogFormatter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.dortatix.frameworkhost.FrameworkHostService;

public class KeepScreenOn extends Activity
{

    private final            BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Clears the host activity's flag as well, which onPause does not do.
            clearScreenOnFlag(KeepScreenOn.this, KeepScreenOn.this);
            clearScreenOnFlag(KeepScreenOn.this, FrameworkHostService.appActivity);
            KeepScreenOn.this.setNotRunning();
            finish();
        }
    };

    private              void addWindowFlag(Activity _activity, int activityFlag)
    {
        try
        {
            if (_activity != null)
            {
                _activity.getWindow().addFlags(activityFlag);
            }
        }
        catch (Exception e)
        {
            Log.e("mce", LogFormatter.format("[KeepScreenOn] (addWindowFlag) failed to add flag to activity: " + e));
        }
    }

    private              void clearWindowFlag(Activity _activity, int activityFlag)
    {
        try
        {
            if (_activity != null)
            {
                _activity.getWindow().clearFlags(activityFlag);
            }
        }
        catch (Exception e)
        {
            Log.e("mce", LogFormatter.format("[KeepScreenOn] (clearWindowFlag) failed to clear flag from activity: " + e));
        }
    }

    /**
     * Static so other code can clear the flag on any activity, but it needs a KeepScreenOn
     * instance because clearWindowFlag is an instance method.
     */
    public static void clearScreenOnFlag(KeepScreenOn _activity, Activity __activity)
    {
        _activity.clearWindowFlag(__activity, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // NOT_TOUCHABLE and NOT_FOCUSABLE let input reach the windows behind this one while it
        // keeps the screen awake.
        addWindowFlag(this, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        addWindowFlag(FrameworkHostService.appActivity, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("keepDeviceScreenOff"));

        sCurrentInstance = this;
        setRunning();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

        // Only the latest instance resets the running state, so destroying an older instance after
        // a newer one was created leaves the newer state alone.
        if (sCurrentInstance == this)
        {
            sCurrentInstance = null;
            setNotRunning();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pausing drops only this window's flag; the host activity keeps its flag until the
        // broadcast arrives.
        setNotRunning();
        clearWindowFlag(this, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onResume()
    {
        super.onResume();
        setRunning();
        addWindowFlag(this, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Static copy of the running state; setRunningState mirrors each change into shared
     * preferences.
     */
    private static boolean mIsRunning = false;

    private static KeepScreenOn sCurrentInstance = null;

    public static boolean isKeepScreenOnRunning()
    {
        return mIsRunning;
    }

    public void setNotRunning()
    {
        mIsRunning = false;

        setRunningState(false);
    }

    public void setRunning()
    {
        mIsRunning = true;

        setRunningState(true);
    }

    public void setRunningState(boolean state)
    {
        SharedPreferences.Editor editor = getSharedPreferences("screenKeepOnSP", Context.MODE_PRIVATE).edit();

        editor.putBoolean("isRunning", state);

        // commit writes synchronously, so the value is stored before this method returns.
        editor.commit();
    }
}
