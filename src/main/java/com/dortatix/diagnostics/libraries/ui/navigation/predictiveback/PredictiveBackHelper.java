/*
 * Routes the system back gesture of an activity to a caller-supplied handler, and removes that
 * route again. setup wraps a CustomBackHandler in an OnBackInvokedCallback and registers it on the
 * activity's dispatcher, returning the callback. cleanup unregisters it, so the caller keeps that
 * object between the two calls.
 */
package com.dortatix.diagnostics.libraries.ui.navigation.predictiveback;

import compat.BackInvokedCompat;

import logging.LogFormatter;

import android.app.Activity;
import android.util.Log;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public class PredictiveBackHelper {

    public interface CustomBackHandler {
        void onCustomBackPressed();
    }

    /**
     * Returns null only when the dispatcher lookup throws; if registration throws, the created
     * callback is still returned though unregistered.
     */
    public static OnBackInvokedCallback setup(Activity activity, CustomBackHandler backHandler) {
        OnBackInvokedCallback onBackInvokedCallback = null;
        try {
            OnBackInvokedDispatcher dispatcher = activity.getOnBackInvokedDispatcher();

            onBackInvokedCallback = new OnBackInvokedCallback() {
                @Override
                public void onBackInvoked() {
                    backHandler.onCustomBackPressed();
                }
            };
            BackInvokedCompat.registerOnBackInvokedCallback(dispatcher, onBackInvokedCallback);
        } catch (IllegalStateException e) {
            Log.e("mce", LogFormatter.format("[PredictiveBackHelper] (setup) Exception: " + e));
        }

        return onBackInvokedCallback;
    }

    /**
     * Pass the callback that setup returned; the IllegalStateException is logged, not rethrown.
     */
    public static void cleanup(Activity activity, OnBackInvokedCallback backCallback) {
        try {
            OnBackInvokedDispatcher dispatcher = activity.getOnBackInvokedDispatcher();
            dispatcher.unregisterOnBackInvokedCallback(backCallback);
        } catch (IllegalStateException e) {
            Log.e("mce", LogFormatter.format("[PredictiveBackHelper] (cleanup) Exception: " + e));
        }
    }
}
