package com.dortatix.frameworkhost;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dortatix.framework.kernel.InstallAgent;
import com.dortatix.framework.kernel.ServiceManager;
import com.dortatix.framework.services.display.Display;
import com.dortatix.framework.services.display.DisplayDelegate;

import logging.LogFormatter;
import promise.Promise;
import promise.TriggerListener;

/**
 * Hosts the framework kernel. The app activity sets the statics below and starts this service;
 * the first start installs the assets (InstallAgent), then starts the services
 * (ServiceManager). When they have started, startedFlag is set, startPromise and kernelCallback
 * resolve, the local "frameworkLoaded" broadcast is sent and the display service gets the app
 * activity as its DisplayDelegate.
 */
public class FrameworkHostService extends Service {

    /** The app activity the services act on (window, status bar, activity starts). */
    public static Activity appActivity;
    /** Install tag of this build; the assets are copied again when it changes. */
    public static String pendingTag = "";
    /** Resolved when the kernel has started (set by the app activity). */
    public static Promise kernelCallback;
    /** Resolved when the kernel has started. */
    public static Promise startPromise = new Promise();
    /** The app activity's receiver of the restart request. */
    public static BroadcastReceiver restartReceiver;
    /** value is true once the kernel has started. */
    public static final Flag startedFlag = new Flag();

    private static boolean starting = false;

    public static final class Flag {
        public volatile Object value = Boolean.FALSE;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (FrameworkHostService.class) {
            if (starting) {
                return START_STICKY;
            }
            starting = true;
        }
        startKernel();
        return START_STICKY;
    }

    private void startKernel() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        InstallAgent.initialize(getApplicationContext()).done(new TriggerListener<Object>() {
            @Override
            public void onTrigger(Object installed) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startServices();
                    }
                });
            }
        });
    }

    private void startServices() {
        Promise kernel = ServiceManager.initialize(getApplicationContext());
        TriggerListener<Object> started = new TriggerListener<Object>() {
            @Override
            public void onTrigger(Object result) {
                onKernelStarted();
            }
        };
        kernel.done(started).fail(started);
    }

    private void onKernelStarted() {
        Log.d("mce", LogFormatter.format("[FrameworkHostService] framework started"));
        Display display = (Display) ServiceManager.getService("display");
        if (display != null && appActivity instanceof DisplayDelegate) {
            display.mDisplayDelegate = (DisplayDelegate) appActivity;
        }
        startedFlag.value = Boolean.TRUE;
        startPromise.resolve(true);
        if (kernelCallback != null) {
            kernelCallback.resolve(true);
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("frameworkLoaded"));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
