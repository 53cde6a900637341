package com.dortatix.sdk;

import com.dortatix.diagnostics.libraries.ui.navigation.predictiveback.PredictiveBackHelper;

/** The back gesture (API 33 and up) takes the same path as the back button. */
public class BackGestureCallback implements PredictiveBackHelper.CustomBackHandler {

    private final AppActivity activity;

    public BackGestureCallback(AppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCustomBackPressed() {
        activity.handleBackPress(activity);
    }
}
