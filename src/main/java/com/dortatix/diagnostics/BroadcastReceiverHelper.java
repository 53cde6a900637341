/*
 * Routes receiver registration and broadcasts through the application context. On API levels up to
 * TIRAMISU (33), the local register and unregister methods use LocalBroadcastManager. Above that
 * level, they register a non-exported platform receiver through PermissionChecker and unregister
 * through Context. getInstance lazily creates a shared instance, and every field is static.
 */
package com.dortatix.diagnostics;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import logging.LogFormatter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import compat.PermissionChecker;

public class BroadcastReceiverHelper {

    private static LocalBroadcastManager localBroadcastManager;
    /**
     * Stored as the application context, so the static field does not keep an Activity alive.
     */
    private static Context mContext;
    private static BroadcastReceiverHelper mInstance;

    /**
     * Each constructor call rewrites the static fields, including those used by the instance that
     * getInstance returned.
     */
    public BroadcastReceiverHelper(Context context) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU)
            localBroadcastManager = LocalBroadcastManager.getInstance(context);

        mContext = context.getApplicationContext();
    }

    /**
     * The context from the first call builds the instance; contexts passed by later callers are
     * ignored.
     */
    public static BroadcastReceiverHelper getInstance(Context context){
        if(mInstance == null)
            mInstance = new com.dortatix.diagnostics.BroadcastReceiverHelper(context);

        return mInstance;
    }

    /**
     * Above API 33 the receiver is registered with the platform, so broadcasts sent through
     * LocalBroadcastManager do not reach it, while sendBroadcast below does.
     */
    public void _registerLocalBroadcastReceiver(BroadcastReceiver localBroadcastReceiver, IntentFilter filter){
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
            LocalBroadcastManager.getInstance(mContext).registerReceiver(localBroadcastReceiver, filter);
        } else {
            PermissionChecker.registerReceiver(mContext, localBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
    }

    public void _unregisterLocalBroadcastReceiver(BroadcastReceiver localBroadcastReceiver){
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(localBroadcastReceiver);
        } else {
            unregisterBroadcastReceiver(localBroadcastReceiver);
        }
    }

    /**
    *@param exported: true (Context.RECEIVER_EXPORTED)
     *          false (Context.RECEIVER_NOT_EXPORTED)
     * */
    public Intent registerBroadcastReceiver(BroadcastReceiver localBroadcastReceiver, IntentFilter intentFilter, boolean exported){
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
            return mContext.registerReceiver(localBroadcastReceiver, intentFilter);
        } else {
            return PermissionChecker.registerReceiver(mContext, localBroadcastReceiver, intentFilter, (exported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED));

        }
    }

    /**
     * Send failures are logged instead of thrown.
     */
    public void sendBroadcast(Intent intent){
        try {
            mContext.sendBroadcast(intent);
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[" + BroadcastReceiverHelper.class.getSimpleName() + "] (sendBroadcast) failed to send broadcast exception: " + e));
        }
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, which is
     * caught and logged here.
     */
    public void unregisterBroadcastReceiver(BroadcastReceiver localBroadcastReceiver){
        try {
            mContext.unregisterReceiver(localBroadcastReceiver);
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[" + BroadcastReceiverHelper.class.getSimpleName() + "] (unregisterBroadcastReceiver) failed to unregister broadcast receiver exception: " + e));
        }
    }

}
