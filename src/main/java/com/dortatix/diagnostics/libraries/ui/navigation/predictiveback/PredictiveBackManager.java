package com.dortatix.diagnostics.libraries.ui.navigation.predictiveback;

import android.app.Activity;
import android.os.Build;
import android.window.OnBackInvokedCallback;

/**
 * Routes an activity's back gesture (API 33 and up) to a handler through PredictiveBackHelper, and
 * keeps the registered callback for cleanup.
 */
public class PredictiveBackManager {

    private OnBackInvokedCallback callback;

    public void setup(Activity activity, PredictiveBackHelper.CustomBackHandler backHandler) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            callback = PredictiveBackHelper.setup(activity, backHandler);
        }
    }

    public void cleanup(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && callback != null) {
            PredictiveBackHelper.cleanup(activity, callback);
            callback = null;
        }
    }
}
